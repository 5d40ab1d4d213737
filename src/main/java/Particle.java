import javax.microedition.lcdui.Image;

// класс частицы для ParticleEmitter

public final class Particle extends Sprite 
{
	// частица из одной картинки
	public Particle(ParticleEmitter _parent, Image _image) {
		// _parent is not stored.
		super(_image);
	}
	
	
	// частица из набора картинок
	public Particle(ParticleEmitter _parent, ChoiceList _imageSet) {
		super(_imageSet);
	}
	
	
	
	// поля частиц
	public int velocityY;
	/**
	 * Velocities are added to the position once per update by ParticleEmitter.
	 */
	public int velocityX;
	
	// оставшееся время жизни
	public long expireTime;
}
