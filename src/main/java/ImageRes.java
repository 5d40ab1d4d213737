import javax.microedition.lcdui.Image;

// класс для хранения ссылок на изображения 
public final class ImageRes 
{
	// макроконстанты
	// индексы картинок в mainImages
	private static int imageSlotCounter=0;	
	/**
	 * Slot indices are assigned in declaration order from 0, so they follow the order of images in
	 * main.gfx; reordering these lines changes which image each name points at.
	 */
	public static final int loadingBackground = imageSlotCounter++;
	public static final int gaugeSegment = imageSlotCounter++;
	public static final int gaugeTop = imageSlotCounter++;
	public static final int battleCursor = imageSlotCounter++;
	public static final int mapCursor = imageSlotCounter++;
	public static final int laneBase = imageSlotCounter++;
	public static final int keepDamage = imageSlotCounter++;
	public static final int menuBackground = imageSlotCounter++;
	public static final int menuCursor = imageSlotCounter++;
	public static final int menuTarget = imageSlotCounter++;
	public static final int noteForward = imageSlotCounter++;
	public static final int noteBackward = imageSlotCounter++;
	public static final int travelLeft = imageSlotCounter++;
	public static final int travelRight = imageSlotCounter++;
	public static final int mapBackground = imageSlotCounter++;
	public static final int particleFrameA = imageSlotCounter++;
	public static final int particleFrameB = imageSlotCounter++;
	// размер массива на один слот больше числа именованных индексов
	public static final int imageSlotCount = ++imageSlotCounter;
	
	// массивы со ссылками на изображения
	// массив со ссылками на самые важные картинки
	public static final Image[] mainImages = new Image[imageSlotCount];
	
	// *--месторасположение&-+
	// *--зданий в городе--+
	// массив с путями расположения
	// gfx файлов с архитектурой гарнизона
	// следующий за индексами в CityMapScreen.GARRISON_*
	private static String[] imagePaths = new String[CityMapScreen.GARRISON_COUNT];
	
	// индексы для buildingSlot*
	private static int buildingSlotCounter=0;	
	/**
	 * Building slots are numbered from 0 in declaration order; buildingSlotCount equals the number
	 * of named slots, 13, with no spare entry.
	 */
	public static final int buildingSlot0 = buildingSlotCounter++;
	public static final int buildingSlot1 = buildingSlotCounter++;
	public static final int buildingSlot2 = buildingSlotCounter++;
	public static final int buildingSlot3 = buildingSlotCounter++;
	public static final int buildingSlot4 = buildingSlotCounter++;
	public static final int buildingSlot5 = buildingSlotCounter++;
	public static final int buildingSlot6 = buildingSlotCounter++;
	public static final int buildingSlot7 = buildingSlotCounter++;
	public static final int buildingSlot8 = buildingSlotCounter++;
	public static final int buildingSlot9 = buildingSlotCounter++;
	public static final int buildingSlot10 = buildingSlotCounter++;
	public static final int buildingSlot11 = buildingSlotCounter++;
	public static final int buildingSlot12 = buildingSlotCounter++;
	public static final int buildingSlotCount = buildingSlotCounter;
	
	// массив со ссылками на изображения
	// здания в текущем городе
	public static final Image[] buildingImages = new Image[buildingSlotCount];
	
		
	/**
	 * Loads main.gfx into mainImages and records the building resource path for each garrison
	 * type. Returns true only if nothing threw; loadBuildingImages relies on the paths set here,
	 * so this must run first.
	 */
	public static final boolean loadMainImages() 
	{
		try {
			
			// загружаем основные картинки
			NiMidlet.loadImageRes(ImageRes.mainImages, null, "/240/main.gfx");
			
	
			// запоминаем пути расположения ресурсов с
			// нарисованными зданиями + укрепления для 3 разных 
			// типов гарнизона
			imagePaths[CityMapScreen.GARRISON_LIGHT] = "/building/city.gfx";
			// The path is relative; loadBuildingImages prefixes it with "/240", so GARRISON_MEDIUM
			// loads "/240/building/castle.gfx".
			imagePaths[CityMapScreen.GARRISON_MEDIUM] = "/building/castle.gfx";
			imagePaths[CityMapScreen.GARRISON_HEAVY] = "/building/arch.gfx";
			
			return true;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	
	/**
	 * Replaces buildingImages with the set for _garrisonID, which must be a valid GARRISON_*
	 * index. On any exception the array is left cleared or partly filled and the error is only
	 * printed.
	 */
	public static final void loadBuildingImages(int _garrisonID) 
	{
		try {
			// A null imagePaths entry, from calling before loadMainImages, would append the text
			// "null" to the path.
			String curPath = new StringBuffer().append("/240").append(imagePaths[_garrisonID]).toString();

			// обнулить массив со ссылками на здания
			int i = 0;
			// Clearing first means no image from the previous garrison survives in a slot the new
			// file does not fill.
			while (i < buildingImages.length)
				buildingImages[i++] = null;
			
			NiMidlet.loadImageRes(buildingImages, null, curPath);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	// *--месторасположение&+
	// *--зданий в городе--+
	 
	
};
