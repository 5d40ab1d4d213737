import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ----*----*----*? - ----------*
//
// генератор списка частиц
// на основании ChoiceList
// или Image
//
// -----*?-----*----*------*----*

public final class ParticleEmitter 
{
// || конструктор
// ------------------------------------------   
	public ParticleEmitter(int _particleCount, ChoiceList _emitterImages) 
	{
		// запоминаем новый источник частиц
		emitterImages = _emitterImages;
		
		// распределяем место под список активных частиц
		if (_particleCount > 0)
			particles = new Particle[_particleCount];
	}
	

// || прочие функции
// --------------------------------------------
	// создание и инициализация новых частиц
	// с последующим добавлением в список
	public final void spawnParticles()
	{
		// индекс картинки эмитируемой частицы
		int imageIndex = 0;
		
		// заполняем ВСЕ слоты!
		for (int i=0; i<particles.length; i++) 
		{
			// emitterImages takes priority over particleImg. If both are null, nothing is spawned
			// and earlier particles stay as they were.
			Particle p = null;
			
			// если есть image-набор, то создание
			// эмитируемой частицы возможно
			if (emitterImages != null) 
				p = new Particle(this, emitterImages);
			else if (particleImg != null) 
				p = new Particle(this, particleImg);
			else {
				System.out.println("ImageSet и Image для эмиттера равны нулю");
				return;
			}
			
			// подстановка переданных координат
			p.posX = originX;
			p.posY = originY;
			
			// установка кадра анимации эмитируемой частицы
			// (при наличии image-набора)
			p.setFrame(imageIndex); 
			
			// чередуем кадры 0 и 1
			if (++imageIndex >= 2)
				imageIndex = 0;
			
			p.anchor = Graphics.HCENTER | Graphics.VCENTER;
			
			// случайно выбирается скорость и
			// направление частицы
			do {
					// velocityX is in [-spread, spread); velocityY is shifted down by spread/2, so
					// with spread 10 it is in [-5, 15). The loop rejects a zero velocity, and with
					// spread 0 it never ends.
					p.velocityX = NiMidlet.getRandomInt(spread*2)	- spread;
					p.velocityY = NiMidlet.getRandomInt(spread*2) - spread + spread/2;
			} 
			while (p.velocityX == 0 && p.velocityY == 0);
				
			// время жизни частицы: lifeTime
			// со случайным отклонением от -500 до 499
			p.expireTime = lifeTime + (NiMidlet.getRandomInt(1000)-500);
			
			// ---------
			particles[i] = p;
			
		}
	}
	
	// помещение эмитируемых частиц в среду
	public final void updateParticles() 
	{
		// проход всех частиц
		for (int i=0; i<particles.length; i++)
		{
			Particle p = null;
			if ((p = particles[i]) != null) 
			{
				// перемещаем частицу, пока она не остановлена
				if (!p.moving) {
					// новое местоположение
					int nextX = p.posX + p.velocityX;
					int nextY = p.posY + p.velocityY;
					
					// новое обновление
					p.moveTo(nextX, nextY, stepTime);
					
					// простенький расчет ускорения
					if (p.velocityX > 0) {
						// Horizontal speed moves toward zero by 2 per update; an odd value swings
						// between 1 and -1 instead of stopping.
						p.velocityX -= 2;	
					}
					else if (p.velocityX < 0) {
						p.velocityX += 2;
					}
					// ускорение вниз для всех
					p.velocityY += 4;
				}
				
				// вызов анимации частицы
				p.update();
				
				// обновление времени жизни
				p.expireTime -= GameCanvas.deltaTime;
				
				// время жизни вышло - удаляем частицу
				if (p.expireTime <= 0)	
					particles[i] = null;		
			}
		}
	}
	
	// отрисовка эмитируемых частиц
	public final void renderParticles(Graphics _g) 
	{
		// Requires the constructor's count to be positive, otherwise particles is null and this
		// loop throws; the same holds for the other loops.
		for (int i=0; i<particles.length; i++)
		if (particles[i] != null)
			particles[i].draw(_g);
	}
	
	// проверка наличия в списке 
	// хотя бы одной активной частицы
	public final boolean hasParticles() 
	{
		for (int i=0; i<particles.length; i++) 
			if (particles[i] != null)
				return true;
		return false;
	}
	
	// ---------
	

// || поля
// ------------------------------------------
	// массив для хранения эмитируемых частиц	
	private Particle[] particles;
	// пока только одно изображение
	private Image particleImg;
	
	// начальный разлет скорости частиц
	public int spread;
	
	// параметр, передаваемый частицам при перемещении
	public long stepTime;
	
	// базовое время жизни частицы
	public long lifeTime;
	
	// точка зоны эмиссии частиц
	public int originY;
	public int originX;
	
	// набор изображения для эмитируемых частиц
	private ChoiceList emitterImages;
	// ----------
}
