import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard
{

	//канвас  
	public static GameCanvas	canvas;

	//текущий режим
	public int		state = 0;

	//картинки игры
	private static Image	backgroundImage;
	private static Image	tubeImage;
	private static Image[]	swapImages = new Image[2];
	private static Image[]	boxImages = new Image[1];
	private static Image[]	holdImages = new Image[4];
	private static Image[]	iconImages = new Image[5];
	private static Image[]	rodImages = new Image[5];

	//таймер игры
	private static int	tickCounter = 0;
	//ширина и высота экрана
	private static int	screenWidth,	screenHeight;	
	//генератор случайных чисел
	private static Random	random;
	
	private Sprite	menuButton;

	//столбцы коробок
	private int	columnX[] = new int[5];
	//размеры ячеек и область лотка для ящиков
	private int	slotWidth		= 60,
	trayHeight	= 60,
	rowY		= 215;

	/* 
	 количество столбцов ящиков в лотке. 
	 */
	private byte columnCount = 5;    
	private int slotSpacing = 40;

	private Sprite[] swapButtons = new Sprite[4];

	/* 
	 кнопки для перемещения ящиков.
	 */
	private int swapButtonWidth  = 50,
	swapButtonHeight = 40, 
	selectedColumn; /*
	 действия с лотком. установите эти значения для изменения расположения как,
	 когда кнопка "обмен" была нажата.
	 */
	private int swapOffset; /*
	 Действую с ящиками
	 если движение происходит, установитите значение true. По завершению его сбросит.
	 */
	private boolean isSwapping; /* 
	 отслеживаем размещение строк. 
	 У нас есть 5 столбцов, каждый номер
	 имеет значение, которое представляет свое текущее местоположение на сетке.
	 Например: у нас есть массив как показано ниже:
	 Столбцы 0  1  2  3  4
	 Ячейки   3  2  0  4  1
	 При перемешивании мы меняем местами ячейки. Например, если мы переносим ряд 1 и 4
	 массив будет выглядит так:
	 Столбцы 0  1  2  3  4
	 Ячейки   3  1  0  4  2
	 */
	private int columnOrder[]= new int[] {
		0,
                1,
                2,
                3,
                4
	};
	
	/*
	процесс получения монеты.
	 */
	private Sprite ballSprite;
	private int    spriteWidth  = 60,
	spriteHeight = 40;
	private int    selectedColor;
	private int    targetColumn;
	private int    ballSpeed    = 2;
	private int    correctCount = 0;
	private byte   shotCount    = 0;
	private byte   shotsPerLevel = 10;
	private byte   targetCount = 5;
	private int    level = 1;

	//для анимации магнита.
	private Sprite	upperSprite;
	private int	sideSpeed = 2;
	private boolean	upperReversed = false;
	
	private Sprite	lowerSprite;
	private int	holdFrame = 0;
	private boolean	lowerReversed = false;
	private int	holdTimer = 0;
	
	/*
	сообщения, выводимые в начале уровня
	 */
	private String messageText,
	messageTitle;
	private boolean	gameOver,
	showMessage;
	
	public GameBoard(GameCanvas canvas){
		short[] angles = {0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563, 2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334, 5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943, 8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311, 10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176, 12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741, 13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849, 14968, 15082, 15191,15296, 15396, 15491, 15582, 15668, 15749, 15826, 15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262, 16294, 16322, 16344, 16362, 16374, 16382, 16384};
		short[] radi = {0, 18, 36, 54, 72, 90, 108, 126, 144,  162, 181, 199, 218, 236, 255, 274, 294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568, 591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859,  890, 922, 955, 989, 1024};
		this.canvas = canvas;
		random = new Random(System.currentTimeMillis());
		screenWidth = 640;
		screenHeight = 360;
	    loadImages();
		
		menuButton = new Sprite(canvas.menuButtonImage,GameCanvas.screenWidth - 52,5);



		// вычисляем координаты столбцов
		int minStartX = (screenWidth -
						 ((slotWidth + slotSpacing) * columnCount));
		// Centres the row: (640 - 100 * 5) >> 1 = 70, so columns start at 77, 177, 277, 377 and
		// 477.
		int columnStartX = minStartX >> 1;
		for (int i = 0; i < 5; i ++) {
			columnX[i] = columnStartX + 7 + (i * (slotWidth + slotSpacing));
		}

		// инициализируем кнопки ящиков
		for (int i = 0; i < 4; i ++) {
			// (40 - 50) / 2 = -5, so each button sits at columnX[i] + 60, in the gap to the next
			// column, at y = 215 + 60 + 42 = 317. Button i swaps columns i and i + 1, so five
			// columns need four buttons.
			swapButtons[i] = new Sprite(columnX[i] + slotWidth + 5 +
										((slotSpacing - swapButtonWidth) / 2),
										(rowY + trayHeight + 42),
										swapButtonWidth, swapButtonHeight);
			swapButtons[i].image = swapImages[0];
		}
				
		// инициализируем процесс получения монеты
		ballSprite = new Sprite(0, 0, spriteWidth, spriteHeight);
		ballSprite.hidden = true;

		// загрузка игры
		setLevel(1);
		showMessage = true;
		messageText = "Собрано 2 элемента";
		messageTitle = "Уровень"+level;

		upperSprite = new Sprite(0,0,spriteWidth, spriteHeight);
		upperSprite.hidden = true;	
		lowerSprite = new Sprite(0,0,spriteWidth, spriteHeight);
		lowerSprite.hidden = true;
		
	}

	/**
	 * Загружает игровые картинки из файла 
	 *
	 */
	private static void loadImages() {
		try {
			backgroundImage= Image.createImage("/res/bgd.png");
			tubeImage = Image.createImage("/res/tube.png");
			for(int i = 0; i <= 0; i++)
				boxImages[0] = Image.createImage("/res/box.png");
			swapImages[0] = Image.createImage("/res/swap2.png");
			swapImages[1] = Image.createImage("/res/swap1.png");
			for(int i = 0; i < 5; i++){
				rodImages[i] = Image.createImage("/res/rod.png");
				iconImages[i] = Image.createImage("/res/ico/ico"+i+".png");				
			}
			for(int i = 0; i < 4; i++)
				holdImages[i] = Image.createImage("/res/hold/hold"+i+".png");
			System.out.println("Загрузка Изображений!");
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Перезапускает игру
	 *
	 */
	public final void restart()	{
		gameOver = false;
		showMessage = false;
		tickCounter = 0;
		level = 1;
		ballSpeed = 2;	
		sideSpeed = 2;
		ballSprite.y = 10;
		upperSprite.y = -220;
		lowerSprite.y = 5;
		setLevel(level);
		state = 0;
	}

	/**
	 * Переходит следующему уровню.
	 * @param level уровень, на который нужно перейти
	 */
	private void setLevel(int level){
		this.level = level;
		correctCount = 0;
		shotCount = 0;
		// Levels 1 to 4 leave the speeds as they are; restart sets them to 2 before calling here.
		if (level > 15){
			sideSpeed = 5;
			ballSpeed = 5;
		}else if (level >= 10){
			sideSpeed = 4;
			ballSpeed = 4;
		}else if (level >= 5){
			sideSpeed = 3;
			ballSpeed = 3;
		}
		shotsPerLevel = (byte)(level * 3);
		int c[]= {1,4, 7, 10,13, 16, 19,22, 25,28,31,34,37,40,43,47,50,53,56,59};
		// The table has 20 entries, so level must stay within 1..20. Level 3 gives 9 shots and
		// needs c[2] = 7 hits; level * 3 still fits in a byte at 60.
		targetCount = (byte)c[level-1];
	}
	
	/**
	 * Возвращает случайное число от 0 до 4.
	 * @param minVal не используется
	 * @param maxVal не используется
	 * @return случайное число от 0 до 4
	 */
	private static byte randomColumn(int minVal, int maxVal) {
		// Both parameters are ignored; the result is taken modulo 5.
		return (byte)(Math.abs(random.nextInt()) % 5);
	}

	/**
	 * Обновляет игру каждую итерацию.
	 */
	public final void update() {
		try{
			tickCounter++;

			if (gameOver) { // Игра окончена
				return;
			}
				
			// While a message is shown the board is frozen; only handleRelease clears it.
			if (showMessage){
				return;
			}
				
			switch (state) { // evaluate the current game state.
				case 0:
					// Поменяемся локально
					if (isSwapping) {
						swapOffset += 15;
						// At 15 px per tick the slide reaches 105 on the seventh tick, past the
						// 100 px column pitch. Only then are the two entries of columnOrder
						// exchanged, so render never sees swapOffset above 90.
						if (swapOffset > (slotWidth + slotSpacing)){
							swapOffset = 0;
							int temp = columnOrder[selectedColumn];
								columnOrder[selectedColumn] =
								columnOrder[selectedColumn + 1];
							columnOrder[selectedColumn + 1] = temp;
							isSwapping = false;
						}
					}
					
					// запускаем новый процесс
					if (ballSprite.hidden == true){		
						upperSprite.hidden = true;
						lowerSprite.hidden = true;
						if (tickCounter%50 == 0){
							// Up to three draws try to give the ball a colour different from the
							// box under it, so the player has to swap boxes to score. If all three
							// draws match, the matching pair is kept.
							for (int i = 0; i < 3; i++) {
								selectedColor = randomColumn(0, 5);
								targetColumn = randomColumn(0, 5);
								if (selectedColor != columnOrder[targetColumn]) {
									break;
								}
							}

							ballSprite.x = columnX[targetColumn] +
										   ((slotWidth - spriteWidth) >> 1) + 20;
							ballSprite.y = 10;
							ballSprite.hidden = false;
							upperSprite.x = columnX[targetColumn] +
										   ((slotWidth - spriteWidth) >> 1) + 30;
							upperSprite.y = -220;
							upperSprite.hidden = false;
							lowerSprite.x = columnX[targetColumn] +
										   ((slotWidth - spriteWidth) >> 1) + 24;
							lowerSprite.y = 5;
							lowerSprite.hidden = false;
							// Leaves the switch, so the ball and magnet do not move on the tick
							// they appear.
							break;
						}
						else{			
							return;
						}
					}						
					
					// Продолжаем анимацию
					if (lowerSprite.y >= 140){
						lowerReversed = true;
					}
					if (lowerSprite.y <= 6){
						lowerReversed = false;
					}
					if (lowerReversed == false){
						holdFrame = 0;
						holdTimer = 0;
					} else{
						// Hold frames 1, 3, 1 play on the first three ticks of the return, then
						// frame 1 stays until lowerReversed clears.
						holdTimer++;
						if (holdTimer == 1)
							holdFrame = 1;
						if (holdTimer == 2)
							holdFrame = 3;
						if (holdTimer == 3)
							holdFrame = 1;
					}
													
					// Both sprites move together 225 px apart; when the upper one reaches -80 the
					// lower one is near 145, past its 140 mark, so both turn back on the same
					// stretch. The return runs 2 px per tick faster than the descent.
					if (upperSprite.y >= -80){
						upperReversed = true;
					}
					if (upperSprite.y <= -220){
						upperReversed = false;
					}
					if (upperReversed == false){
						upperSprite.y += sideSpeed;
						lowerSprite.y += sideSpeed;
					}
					else{
						upperSprite.y -= sideSpeed+2;
						lowerSprite.y -= sideSpeed+2;
					}
					
					ballSprite.y += ballSpeed;
					if ((ballSprite.y) > rowY) {
						shotCount++;
						ballSprite.hidden = true;

						// Scores only when the colour matches whatever box sits in targetColumn at
						// landing time, after any swaps.
						if (selectedColor == columnOrder[targetColumn]) {
							correctCount++;
							canvas.playHit();
						}
						else{
							canvas.playMiss();
						}
						
						// 25 is half of the 50-tick spawn period, so the next ball comes 25 ticks
						// after a landing.
						tickCounter = 25;

						// проверяем, осталось ли патронов
						if (shotCount == shotsPerLevel){
							if (correctCount >= targetCount) { 
								// Игрок выиграл, теперь переходим на следующий уровень
								if (level != 20){
									setLevel(level+1);
									showMessage = true;
									messageTitle = "Уровень"+level;
									messageText = "Собрано"+targetCount+" предмета";
								} else{
									gameOver = true;
								}
							} else {
							// Игрок потерял, теперь нужно перезапустить
								gameOver = true;
							}
						}
					}

					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Отображает элементы управления игры.
	 * Вызывается каждую фрейм.
	 * 
	 * @param g - графический контекст для окраски игры
	 */
	public final void render(Graphics g) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawImage here.
		g.drawImage(backgroundImage,0,0,20);
		menuButton.draw(g);
			switch (state) { // Evaluate the current game state.
				case 0: // выводим очков информации

					final int colors[] = {0xff3a7d, 0x1ffa7d, 0x1f3afd, 0x1f1f7d, 0xf53af1};
					ballSprite.color = colors[selectedColor];
					ballSprite.image = iconImages[selectedColor];
					upperSprite.image = rodImages[0];
					lowerSprite.image = holdImages[holdFrame];
								
					// рисуем лоток с ящиками
					for (int i = 0; i < 5; i++) {
						g.setColor(colors[columnOrder[i]]);
						if (isSwapping == true) {
							// Shift binds looser than plus, so this is (60 + 40) >> 1 = 50 minus
							// swapOffset. offset2 rises from 0 to 50 at mid-slide and falls back.
							// For example, swapOffset 30 gives offset 20 and offset2 30, lifting
							// the right-hand box by 30 >> 2 = 7 px so it passes over the left one.
							byte offset = (byte)(((slotWidth + slotSpacing >> 1) - swapOffset));
							byte offset2 = (byte)Math.abs(Math.abs(offset) - (slotWidth + slotSpacing >> 1));
							
							if (i == selectedColumn) {
								g.drawImage(boxImages[0], columnX[i] + swapOffset, rowY,20);
								g.drawImage(iconImages[columnOrder[i]], columnX[i]+18 + swapOffset, rowY+22,20);
							}
							else if (i ==(selectedColumn + 1)) {
								g.drawImage(boxImages[0], columnX[i] - swapOffset - (offset2>>2), rowY - (offset2 >> 2),20);
								g.drawImage(iconImages[columnOrder[i]], columnX[i]+18 - swapOffset  - (offset2>>2), rowY- (offset2 >> 2)+22,20);
							}
							else {
								g.drawImage(boxImages[0], columnX[i], rowY,20);
								g.drawImage(iconImages[columnOrder[i]], columnX[i]+18, rowY+22,20);
							}							
						} else {
							g.drawImage(boxImages[0], columnX[i], rowY,20);
							g.drawImage(iconImages[columnOrder[i]], columnX[i]+18, rowY+22,20);
						}
						if(i<4)
							swapButtons[i].draw(g);
					}

					// The clip at rowY + 9 hides the ball as it sinks into the box. The
					// full-screen clip must be restored before the magnet and tube are drawn.
					g.setClip(0,0,screenWidth,rowY+9);
						ballSprite.draw(g);
					g.setClip(0,0,screenWidth,screenHeight);
					upperSprite.draw(g);
					lowerSprite.draw(g);
					
					g.drawImage(tubeImage,52,0,20);
					
					g.setColor(0xffffff);
					g.drawString(Integer.toString(correctCount), 21, 145, 20);
					g.drawString(Integer.toString(targetCount), 21, 77, 20);
					g.drawString(Integer.toString(sideSpeed), 604, 145, 20);
					g.drawString(Integer.toString(level), 604, 77, 20);
					break;
				default:
					break;
			}

		// выводим сообщение об окончании игры 
		if (gameOver) {
			// Runs on every frame while the game is over, holding level and speeds at these values
			// until restart.
			level = 1;
			sideSpeed = 0;
			ballSpeed = 0;
			g.setColor(0x000000);
			g.fillRect(0, ((screenHeight - 168) >> 1), screenWidth, 168);
			g.setColor(0xffffff);
			g.fillRect(0, ((screenHeight - 160) >> 1), screenWidth, 160);
			g.setColor(0xfccd12);
			g.fillRect(0, ((screenHeight - 150) >> 1), screenWidth, 150);
			//Показываем надпись конец игры
			g.setColor(0x000000);
			g.setColor(0x000000);
			g.drawString("Конец игры", screenWidth >> 1,
						 (screenHeight >> 1) - 25,Graphics.BASELINE | Graphics.HCENTER);
			//Показываем результат игры
			if (correctCount >= targetCount) {
				g.drawString("Вы Выйграли!",
					screenWidth >> 1, (screenHeight >> 1) + 10,
					Graphics.BASELINE | Graphics.HCENTER);
				g.drawString("Коснитесь экранного Меню",
					(screenWidth - 6) >> 1, (screenHeight >> 1) + 45, Graphics.BASELINE |
					Graphics.HCENTER);} else{
				g.drawString("Вы Лузер!",
					screenWidth >> 1, (screenHeight >> 1) + 10,Graphics.BASELINE | Graphics.HCENTER);
				g.drawString("Коснитесь экранного Меню",
					(screenWidth - 6) >> 1, (screenHeight >> 1) + 45, Graphics.BASELINE | Graphics.HCENTER);
			}
		}
		
		//сообщение о достижении цели
		if (showMessage) {		
			g.setColor(0x000000);
			g.fillRect(0, ((screenHeight - 168) >> 1), screenWidth, 168);
			g.setColor(0xffffff);
			g.fillRect(0, ((screenHeight - 160) >> 1), screenWidth, 160);
			g.setColor(0xfccd12);
			g.fillRect(0, ((screenHeight - 150) >> 1), screenWidth, 150);
			g.setColor(0x000000);
			g.drawString(messageTitle,
						 screenWidth >> 1, (screenHeight >> 1) - 25,
						 Graphics.BASELINE | Graphics.HCENTER);
			g.drawString(messageText, screenWidth >> 1,
						 (screenHeight >> 1) + 10,
						 Graphics.BASELINE | Graphics.HCENTER);
			g.drawString("Коснитесь экрана, чтобы начать!",
						(screenWidth - 6) >> 1, (screenHeight >> 1) + 45, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

   // обрабатываем события на сенсорном экране
    /**
	 *Вызывает для идентификации любого пользовательского взаимодействия с экраном.
	 * 
     * @param x Координаты X события нажатия
     * @param y Координаты Y события нажатия
	 * 
     */
	protected final void handlePress(int x, int y){
		// Presses during a slide are ignored, so the pressed image cannot appear mid-animation.
		if (isSwapping == false){
			for (int c = 0; c < 4; c++){
				if (swapButtons[c].contains(x, y)){
					swapButtons[c].image = swapImages[1];
					return;
				}
			}
		}
	}

    /**
	 * Вызывает для определения того, какие кнопки были освобождены. 
	 * Запускает действия, основанные на обнаружении нажатия.
	 * @param x X Координата события выпуска
	 * @param y Y Координата события выпуска
	 */
	protected final void handleRelease(int x, int y) {

		// Any release lifts a pressed swap button, wherever it lands.
		for (int c = 0; c < 4; c++){
			swapButtons[c].image = swapImages[0];
		}

		//закрываем следующий блок сообщений, когда происходит событие выпуска.
		if (showMessage){
			// A release that dismisses the message does nothing else, so it cannot also start a
			// swap.
			showMessage = false;
			return;
		}
		
		if (menuButton.contains(x,y)){
			// In any state other than 0, update and render skip the board and only the background
			// and menu button are drawn.
			state = 3;
			canvas.setMenuActive(true);
			return;
		}
		
		// нажатие на экран, если игра окончена, сбрасываем её и переходим в меню
		if (gameOver) {
			canvas.gameBoard.restart();
			GameCanvas.showMenu();
			return;
		}

		// Releases during a slide are ignored, so selectedColumn and the pair being exchanged stay
		// fixed until the swap completes.
		if (isSwapping == false) {
			for (int c = 0; c < 4; c++) {
				if (swapButtons[c].contains(x, y)) {
					selectedColumn = c;
					isSwapping = true;
					return;
				}
			}
		}
	}
}
