import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// данные одного шрифта: символы 
// и картинки соответствующих им букв

final class BitmapFontFace 
{		
	BitmapFontFace(char[] _symbolArray, Image[] _glyphs) 
	{
		glyphChars = _symbolArray;
		glyphImages = _glyphs;
	}
	
	// отрисовка символа
	public final int drawGlyph(char _c, int _x, int _y, int _anchor, Graphics _g) 
	{
		int moveX = 0;
		// поиск символа и отрисовка
		for (int i=0; i<glyphChars.length; i++)	{
			// Only the first entry matching _c is used; an unknown character or a null image draws
			// nothing and returns 0.
			if (glyphChars[i] == _c) {
				Image glImage = null;
				if ((glImage = glyphImages[i]) != null) {
					// коррекция по высоте
					if (glImage.getHeight() > ascent + 2)
						_y -= (glImage.getHeight()/2 - ascent/2);
					_g.drawImage(glImage, _x, _y, _anchor);
					
					// сместить отрисовку следующей буквы
					moveX = glImage.getWidth()+letterSpacing;
				}
				break;
			}
		}
		return moveX;
	}
	
	// получить ширину буквы (с учетом отступа между буквами)
	public final int glyphAdvance(char _c) 
	{
		for (int i=0; i<glyphChars.length; i++) 
			if (glyphChars[i] == _c) 
				return (glyphImages[i].getWidth() + letterSpacing);
		return 0;
	}
	
	// получить высоту буквы
	public final int glyphHeight(char _c) 
	{
		for (int i=0; i<glyphChars.length; i++) { 
			if (glyphChars[i] == _c) {
				int h = glyphImages[i].getHeight();
				// Glyphs at most 2 pixels taller than ascent are reported as ascent, matching the
				// threshold in drawGlyph.
				return (h > ascent+2) ? h : ascent;
			}
		}
		return 0;
	}

	
	// поля класса
	// высота шрифтов
	public int ascent; 
	
	// ширина пробела
	public int spaceWidth; 
	
	// отступ между буквами
	public int letterSpacing;
	
	// массив символов букв 
	private char[] glyphChars;
	
	// массив картинок букв
	// в том же соответствии, что
	// и в массиве glyphChars
	private Image[] glyphImages;
}
