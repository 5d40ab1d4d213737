import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// шрифты из битмапов, возможность печати
// фраз с переносом строк
public final class BitmapFont 
{	
	/**
	 * Counts of zero or less leave fonts null, and every later static call that reads fonts.length
	 * then throws. The array is static, so a new instance replaces all fonts defined so far.
	 */
	public BitmapFont(int _fontCount) 
	{
		if (_fontCount > 0) {
			fonts = new BitmapFontFace[_fontCount];
			fontCount = 0;
		}
	}
		
	
	private static final void buildFont(int _fontIndex, char[] _symbolArray, int[] _bounds, Image _image) 
	{
		// _fontIndex is only range-checked; the font is actually stored at fontCount, so fonts are
		// numbered by definition order, not by this argument.
		if (_fontIndex < 0 || _fontIndex >= fonts.length) 
			return;
		// проверка правильности аргументов
		if (_symbolArray.length != _bounds.length / 4) 
			return;
				
		// составляем массив изображений букв по указанным границам
		Image[] glyphs = new Image[_symbolArray.length];
		// _bounds holds four ints per symbol: x, y, width, height. A failed cut leaves that glyph
		// null, and glyphAdvance and glyphHeight would then throw on it.
		for(int i=0;i<_symbolArray.length;i++) {
			int sourceX = _bounds[i * 4 + 0];
			int sourceY = _bounds[i * 4 + 1];
			int width   = _bounds[i * 4 + 2];
			int height  = _bounds[i * 4 + 3];
			try {
				// вырезаем букву без трансформации
				glyphs[i] = Image.createImage(_image, sourceX, sourceY, width, height, 0);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// создать и запомнить новый шрифт
		fonts[fontCount++] = new BitmapFontFace(_symbolArray, glyphs);
	}
	
	// второй обходной путь для сборки шрифта
	// если основной способ не подходит передается массив
	// _symbolArray с расшифровкой букв и массив _symbolWidth
	// в том же соответствии что и массив _symbolArray
	// с ширинами букв, а остальное все вычисляется в функции
	public static final void defineFont(int _fontIndex, char[] _symbolArray, int[] _symbolWidth,  Image _image)
	{
		// вычислить ректы для шрифтов
		int[] rects = new int[_symbolWidth.length * 4];
		// Glyphs are assumed to sit side by side in one row at full image height; with widths {5,
		// 7} the rects are (0,0,5,h) and (5,0,7,h).
		int h = _image.getHeight();
		int x = 0;
		
		for (int i=0; i<_symbolArray.length; i++) {
			rects[i*4+0] = x;
			rects[i*4+1] = 0;
			rects[i*4+2] = _symbolWidth[i];
			rects[i*4+3] = h;
			
			// перейти к следующей букве
			x += _symbolWidth[i];
		}
		
		// передаем дальше в обычный способ построения
		// шрифтов
		buildFont(_fontIndex, _symbolArray, rects, _image);
	}
	
	
	// установить размер высоты, ширины пробела, 
	// расстояния между буквами в шрифте
	public static void setFontMetrics(int _fontIndex, int _ascent, int _spaceWidth,	int _letterSpacing)
	{
		// проверка аргументов
		if (_fontIndex < 0 || _fontIndex >= fonts.length)
			return;
		// Negative letter spacing is allowed, so glyphs may overlap.
		if (_ascent < 0 || _spaceWidth < 0) 
			return;
		
		// запомнить в шрифте нужные параметры
		fonts[_fontIndex].ascent = _ascent;
		fonts[_fontIndex].spaceWidth = _spaceWidth;
		fonts[_fontIndex].letterSpacing = _letterSpacing;
	}



	// проверка на существование шрифта
	public static boolean hasFont(int _fontIndex) {
		// Bounded by fontCount, not fonts.length, so slots not yet defined count as missing.
		if (_fontIndex < 0 || _fontIndex >= fontCount)
			return false;
		if (fonts[_fontIndex] == null)
			return false;
		return true;
	}


	// измерение ширины строки
	private static int measureWidth(int _fontIndex, String _str) 
	{
		// проверка аргументов
		if (_fontIndex < 0 || _fontIndex >= fontCount || _str == null)
			return 0;
		
		// чтение шрифта
		int width = 0;
		BitmapFontFace bmf = null;
		if ((bmf = fonts[_fontIndex]) == null)
			return 0;
		
		// чтение символов из фразы
		// для каждого символа вычислить ширину
		char[] cs = _str.toCharArray();
		for (int i=0; i<cs.length; i++) {
			// Spaces use spaceWidth; a character absent from the font adds 0 width.
			if (cs[i] == ' ')
				// измерение пробела
				width += bmf.spaceWidth;
			else
				// измерение символа
				width += bmf.glyphAdvance(cs[i]);
		}
		return width;
	}
	
	// измерение высоты строки
	private static int measureHeight(int _fontIndex, String _str)
	{
		// проверка аргументов
		if (_fontIndex < 0 || _fontIndex >= fontCount || _str == null)
			return 0;
		
		int h = 0;
		char[] cs = _str.toCharArray();
		
		// чтение символов из фразы
		BitmapFontFace bmf = null;
		if ((bmf = fonts[_fontIndex]) != null) {
			for (int i=0; i<cs.length; i++) {
				// The line height is the tallest glyph, and a glyph not taller than ascent + 2 is
				// counted as ascent.
				int curSymH = bmf.glyphHeight(cs[i]);
				if (curSymH > h)
					h = curSymH;
			}
		}
		return h;
	}
	
	// вывести текст
	public static void drawText(int _fontIndex, String _str, int _x, int _y, int _anchor, Graphics _g)
	{
		// проверка аргументов на правильность
		if (_fontIndex < 0 || _fontIndex >= fontCount)
			return;
		
		try {
			// чтение шрифта
			BitmapFontFace bmf = null;
			if ((bmf = fonts[_fontIndex]) == null)
				return;
			
			// измерение ширины строки
			int w = measureWidth(_fontIndex, _str);
			
			// правильность положения привязки "anchor"
			int x = _x;
			int y = _y;
			
			// горизонтальное позиционирование (при LEFT без сдвига)
			if ((_anchor & Graphics.LEFT) != Graphics.LEFT) {
				// HCENTER takes priority over RIGHT when both bits are set; with w = 40 the text
				// starts 20 pixels left of _x.
				if ((_anchor & Graphics.HCENTER) == Graphics.HCENTER)
					x -= w / 2;
				else if ((_anchor & Graphics.RIGHT) == Graphics.RIGHT)
					x -= w;
			}
			
			// вертикальное позиционирование (при TOP без сдвига)
			if ((_anchor & Graphics.TOP) != Graphics.TOP) {
				// Vertical placement uses ascent, not the measured glyph height.
				if ((_anchor & Graphics.VCENTER) == Graphics.VCENTER)
					y -= fonts[_fontIndex].ascent / 2;
				else if ((_anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
					y -= fonts[_fontIndex].ascent;
			}
			
			// отрисовываем каждый отдельный символ
			char[] cs = _str.toCharArray();
			for (int i=0; i<cs.length; i++) {
				if (cs[i] == ' ') {
					// пробел
					x += bmf.spaceWidth;
				}
				else {
					// Glyphs are always drawn with TOP|LEFT, since the anchor offset has already
					// been applied to x and y.
					x += bmf.drawGlyph(cs[i], x, y, Graphics.TOP | Graphics.LEFT, _g);
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// вывести длинную строку с переносом
	// _minDst - расстояние между двумя соседними 
	// строками (не считая высоты самих букв)
	// _maxWidth, ширина используемая для переноса
	public static void drawWrappedText(int _fontIndex, 
											String _str, 
											int _x, 
											int _y, 
											int _minDst, 
											int _maxWidth, 
											int _anchor, 
											Graphics _g) 
	{
		// проверка аргументов на правильность
		if (_fontIndex < 0 || _fontIndex >= fontCount) 
			return;
		
		try {
			// чтение шрифта
			BitmapFontFace bmf = null;
			if ((bmf = fonts[_fontIndex]) == null) 
				return;
			
			String s = "";
			// splitString returns null for an empty or all-space string; parts.length then throws,
			// and the catch below only prints the error.
			String[] parts = splitString(_str, ' ');
			for (int i=0; i < parts.length; i++) {
				if (s.equals("")) {
					s = parts[i];
				}
				else {
					// Checks whether the current line plus a space plus the next word still fits
					// in _maxWidth.
					int x = measureWidth(_fontIndex, s) + bmf.spaceWidth + measureWidth(_fontIndex, parts[i]);
					if (x <= _maxWidth)
						s = new StringBuffer().append(s).append(" ").append(parts[i]).toString();
					else {
						// The line's y is moved by half its height before drawing and by the other
						// half plus _minDst after, so each line advances by its own height plus
						// _minDst.
						int h = measureHeight(_fontIndex, s);
						_y += h / 2;
						// A single word wider than _maxWidth is still drawn alone on one line;
						// when s is empty the word is taken without a width check, so the loop
						// cannot stall.
						drawText(_fontIndex, s, _x, _y, _anchor, _g);
						_y += h / 2 + _minDst;
						s = "";
						// текущее слово начнет новую строку
						i--;
					}
				}
			}
			// выводим оставшийся текст
			if (!s.equals("")) {
				int h = measureHeight(_fontIndex, s); 
				_y += h / 2;
				drawText(_fontIndex, s, _x, _y, _anchor, _g); 
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// анализ, возврат массива частей данной строки,
	// до этого разделенных символом разбивки 
	private static String[] splitString(String _src, char _breaker)
	{
		int index = 0;
		
		// кол-во элементов в массиве
		int numParts = 0; 
		
		// флаг попадания в слово
		boolean hit = false; 
		
		char cs[] = _src.toCharArray();
		// The loop runs one step past the end so that a word touching the end of the string is
		// counted; consecutive breakers produce no empty parts.
		for (int i=0; i<=cs.length; i++) {
			// конец строки тоже завершает слово
			if (i < cs.length && cs[i] != _breaker) {
				if (hit == false)
					hit = true;
			}
			else if (hit == true) {
				hit = false;
				numParts++;
			}
		}
		
		// не нашли ни одного слова
		if (numParts <= 0) 
			return null;
		
		// массивы для записи элементов
		String[] parts = new String[numParts];
		
		// границы слова
		int start = 0;
		int end = 0;
		
		index = 0;
		// hit is always false here, as the first pass ends at the closing step that reset it, so
		// both passes see the same words.
		for (int i=0; i<=cs.length; i++) {
			if (i < cs.length && cs[i] != _breaker) {
				if (hit == false) {
					start = i; 
					hit = true;
				}
			} 
			else if (hit == true) {
					end = i;
					parts[index++] = _src.substring(start, end);
					hit = false;
			}
		}
		return parts;
	}
	
	
	// просто список шрифтов 
	private static BitmapFontFace[] fonts; 
	private static int fontCount;
}
