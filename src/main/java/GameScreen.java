/*
 * Keeps all screen, image, font, menu, key and animation state in public static fields, shared
 * with the midlet, board, session and battle classes. runLoop drives the game thread: each frame
 * it advances the game, the battle, the menu slide or the loading and logo countdown for the
 * current gameState, repaints synchronously, then sleeps to keep the tick rate. render picks a
 * drawing path by gameState and then draws the soft key bar, while key events become GameData bit
 * masks in the game loop or menu moves on the title screen. attachToCanvas must run before
 * loadResources, and loadResources before any drawing, because the draw methods read the sizes and
 * images those calls set.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen 
{
	/**
	 * The midlet that receives commands, errors, menu builds and pause or resume calls.
	 */
	public static GameMidlet  app;
	/**
	 * runLoop keeps looping only while its own thread is this one, so setting it to null ends the
	 * loop after the current frame.
	 */
	public static Thread      gameThread;
	/**
	 * Set by stopThread and cleared by startThread and endGame; runLoop returns at once while it
	 * is set, and resumeThread restarts only then.
	 */
	public static boolean     threadStopped;
	/**
	 * Logical screen size, fixed by attachToCanvas rather than read from the canvas.
	 */
	public static int         screenWidth;
	public static int         screenHeight;
	public static int         halfScreenWidth;

	/**
	 * Holds one of the APP_ states below; the initial 0 matches none of them.
	 */
	public static int         gameState     = 0;

	/**
	 * Row 0 holds the clip origin x, y and row 1 its width, height; drawMap widens the width by
	 * the scroll offset, and drawPanelLeft and drawLabelBox restore the clip from it.
	 */
	public static int[][] clipRect  = new int[2][2];
	
	public static GameCanvas canvas;
	
	/**
	 * States tested by runLoop, render and the key handlers.
	 */
	public static final int APP_LOADING   = 1;
	public static final int APP_LOGO      = 2;
	public static final int APP_GAME_LOOP = 3;
	public static final int APP_TITLE     = 4;
	public static final int APP_SPLASH  = 5;
	public static final int APP_BATTLE    = 6;
	
	/**
	 * setFont sets customFont, useCustomFont and fontHeight together, so fontHeight always matches
	 * the last font chosen.
	 */
	public static BitmapFont customFont;
	public static Font       systemFont;
	public static boolean    useCustomFont;
	public static int        fontHeight;
	
	public static Image     arrowUpImage;
	public static Image     arrowDownImage;
	public static Image     leftArrowImage;
	public static Image     rightArrowImage;
	public static Image     rowImage;
	public static Image     leftCapImage;
	public static Image     rightCapImage;
	public static Image     rowTopImage;
	public static Image     rowBottomImage;
	public static Image     dotImage;
	public static Image     selectedDotImage;
	public static Image     bonusImage;

	/**
	 * Slot area sizes come from the slot icon and separator images; hudX and hudY anchor the slot
	 * area, the board cards and every seat position.
	 */
	public static int       slotWidth;
	public static int       separatorWidth;
	public static int       slotHeight;
	public static int       slotsTotalWidth;
	public static int       hudX;
	public static int       hudY;

	public static Image     slotIconImage;
	public static Image     separatorImage;
	public static Image     coinImage;

	/**
	 * Both the seat strip and seat sprites hold four frames side by side, one per facing, so the
	 * frame widths are a quarter of the image widths.
	 */
	public static int       seatFrameWidth;
	public static int       seatFrameHeight;
	public static int       seatSpriteWidth;
	public static int       seatSpriteHeight;
	public static int       maxSeatHeight;

	public static Image     seatStripImage;
	public static Image     cursorImage;

	public static int       cursorWidth;
	public static int       cursorHeight;

	public static Image     backgroundTile;
	public static int       backgroundTileWidth;
	public static int       backgroundTileHeight;

	public static int       cardWidth;
	public static int       cardHeight;
	public static int       suitFrameWidth;
	public static int       suitFrameHeight;
	public static int       rankFrameWidth;
	public static int       rankFrameHeight;
	public static int       markerWidth;

	public static Image     badgeImage;
	public static Image     smallCardImage;
	public static Image     topBarImage;
	public static Image     topBarLeftImage;
	public static Image     topBarBackImage;
	public static Image     itemFrameImage;
	public static Image     equipFrameImage;
	public static Image     leftArrowSmall;
	public static Image     rightArrowSmall;
	public static Image     cardImage;
	public static Image     suitStrip;
	public static Image     rankStrip;
	public static Image     redRankStrip;
	public static Image     markerImage;
	public static Image     chipImage;
	public static Image     timerImage;
	public static Image     timerWarnImage;
	public static Image     statusImage;
	public static Image     nameFrameImage;
	public static Image     playerImage;
	public static Image     leftBadge;
	public static Image     rightBadge;

	/**
	 * Badge animation state read by drawMap: badgeTimer is ms since lastActionTime, badgeOffset
	 * grows once the shake ends, until it reaches the badge height.
	 */
	public static int       badgeOffset     = 0;
	public static int       badgeTimer      = 0;
	public static boolean   badgeDirection  = true;
	public static long      lastActionTime  = 0L;

	public static Image     leftCapSmall;
	public static Image     rightCapSmall;

	/**
	 * popupX is the label box width and popupY the vertical step used to place seat labels, both
	 * set in loadResources.
	 */
	public static int       popupX;
	public static int       popupY;

	public static BitmapFont bodyFont;

	/**
	 * seatImages[i][j] is image seatImageIds[i] loaded with palette seatPalettes[j], giving a 10
	 * by 3 grid.
	 */
	public static final int[] seatImageIds    = new int[] { 55, 56, 57, 58, 59, 60, 61, 62, 63, 64 };
	public static final int[] seatPalettes     = new int[] { 0, 3, 2 };    
	public static Image[][]  seatImages      = new Image[seatImageIds.length][seatPalettes.length];
	/**
	 * Prefixed to the exception text that runLoop reports.
	 */
	public static String      logPrefix       = "";
	
	/**
	 * Set by showTimedScreen; countdown is the ms left in the loading or logo state, reduced by
	 * runLoop each frame.
	 */
	public static int         timedScreenId   = -1;
	public static int         countdown;

	public static String      titleText;
	
	/**
	 * Only entry 0 is read here: it is the centred background, and when it is null render draws
	 * the soft key bar highlight.
	 */
	public static Image[] backgroundImages  = new Image[8];

	public static int       lineHeight;

	public static boolean   wrapText = true;

	public static BitmapFont menuFont;

	public static Image     headerImage;
	/**
	 * Options of the current box, or the wrapped body lines of a message box.
	 */
	public static String    menuItems[];

	/**
	 * Wrapped body text of a menu box; drawMenuList shows these lines below the option list
	 * instead of menuItems.
	 */
	public static String[]  wrappedItems;

	/**
	 * A modal box shows text lines only; a non-modal active box shows the three-row option
	 * carousel.
	 */
	public static boolean   menuActive;
	public static boolean   menuModal;

	/**
	 * scrollTop is the selected row's distance from the first visible row, visibleItems the text
	 * lines that fit, both from layoutMenu and handleMenuAction.
	 */
	public static int       scrollTop;
	public static int       selectedIndex;
	public static int       contentHeight;
	public static int       visibleItems;

	/**
	 * Picks drawing and key variants: 15 black background, 2, 7 and 8 arrow markers, 2 left or
	 * right as OK, 23 and 24 ignore left and right, 11 edit field, 12 side arrows, 31 header at
	 * top, 33 two-column online table list.
	 */
	public static int       menuType;

	/**
	 * When set, the selected carousel row gets the arrow images instead of the selected dot
	 * images.
	 */
	public static boolean   headerIsLarge = false;

	/**
	 * Wrap width of message text, screenWidth minus 24 for a 12 px margin each side.
	 */
	public static int       textWrapWidth= 0;

	/**
	 * Number of row tiles drawPanelLeft repeats across the panel, counted in loadResources.
	 */
	public static int       rowCount;

	/**
	 * While open, the carousel slides: subMenuOffset starts at one row height and drops 5 px per
	 * frame in checkIdleTimeout until 0 closes it.
	 */
	public static boolean   subMenuOpen   = false;
	public static int       subMenuOffset = 0;

	/**
	 * Direction of the last carousel move; it decides whether the extra sliding row is drawn above
	 * or below.
	 */
	public static boolean   movingDown;

	/**
	 * One third of rowImage height, set in loadResources; it is the soft key bar height.
	 */
	public static int       rowHeight     = 0;
	/**
	 * Counts rendered frames of the state 16 bar slide; setCommand resets it.
	 */
	public static int       slideFrames      = 0;

	public static BitmapFont currentFont;

	/**
	 * 52 until loadResources replaces it with the top bar image height.
	 */
	public static int       footerHeight   = 52;

	public static String    hintText       = null;

	/**
	 * barAnimState and barAnimOffset step the card badge slide in drawHud.
	 */
	public static int       barAnimState      = 0;
	public static int       barAnimOffset   = 0;

	public static boolean   hasSeenHint   = false;
	
	/**
	 * chaseMode makes drawUnitSprite fly bet chips towards the slot centre; pointerMoving tracks
	 * whether any chip is still moving.
	 */
	public static boolean   pointerMoving   = false;
	public static boolean   chaseMode       = false;
	public static boolean   autoScroll      = true;

	/**
	 * Passed to getCameraX by updateScrollOffset; keys 1 and 3 set 0 and 3, and modes 2 and 6 hold
	 * the scroll still.
	 */
	public static int       cameraMode   = 0;

	/**
	 * Stores the midlet and canvas, switches to full screen, fixes the screen size and resets
	 * clipRect to the whole screen.
	 */
	public static final void attachToCanvas( GameMidlet gameApp, GameCanvas gameCanvas )
	{
		app        = gameApp;
		canvas     = gameCanvas;

		canvas.setFullScreenMode( true );
        
		screenWidth  = 176;
		screenHeight = 204;
		
		halfScreenWidth  = screenWidth  >> 1;

		clipRect[ 0 ][ 0 ] = 0;
		clipRect[ 0 ][ 1 ] = 0;
		clipRect[ 1 ][ 0 ] = screenWidth;
		clipRect[ 1 ][ 1 ] = screenHeight;
	}

	/**
	 * Game thread loop: one pass per frame updates by state, repaints, measures the frame time
	 * into GameData.deltaTime and sleeps the rest of GameMidlet.gameTickRate.
	 */
	public static final void runLoop()
	{
		if( threadStopped )
		{
			return;
		}
		
		// Comparing against the captured thread lets stopThread end this loop by nulling
		// gameThread, and a later startThread makes a new thread so this one cannot resume.
		Thread localThread = Thread.currentThread();

		try
		{
			while( localThread == gameThread )
			{
				// drawHud uses this frame count to blink the turn timer.
				GameData.frameCount++;
				
				if( GameScreen.gameState == GameScreen.APP_GAME_LOOP )
					GameData.tick();
				else
				if( GameScreen.gameState == GameScreen.APP_BATTLE )
				{
					Battle.update( GameData.deltaTime );
					
					// When the battle phase reaches its duration the battle finishes and a 2500 ms
					// loading screen starts, which runLoop then follows with the logo.
					if( Battle.phase == Battle.duration )
					{
						Battle.finish();
						GameScreen.showTimedScreen( 131074, 2500 );
					}
				}
				else
				if( GameScreen.gameState != GameScreen.APP_LOADING && GameScreen.gameState != GameScreen.APP_LOGO )
				{
					// Menu states only need the thread for the sub menu slide and, once
					// stateTimeMillis is set, the idle timeout. Otherwise, once the slide has closed
					// the thread stops, and key handling drives repaints.
					checkIdleTimeout();

					if( !subMenuOpen && GameMidlet.stateTimeMillis == 0L )
					{
						stopThread();
					}
				}
				else
				{
					// Loading counts down to the logo with a fresh 2500 ms, and the logo counts
					// down to the menu; for example showTimedScreen with 2500 shows about 2.5 s of
					// loading, 2.5 s of logo, then buildMenu.
					countdown -= GameData.deltaTime;

					if( countdown <= 0 )
					{
						if( GameScreen.gameState == GameScreen.APP_LOGO )
						{
							countdown = 0;
							app.buildMenu();
						}
						else
						{
							countdown = 2500;
							GameScreen.gameState = GameScreen.APP_LOGO;
						}
					}
				}

				canvas.repaint();
				// serviceRepaints blocks until the paint has run, so the frame's drawing is done
				// before the time is measured.
				canvas.serviceRepaints();

				long timeNow = System.currentTimeMillis();
				// Time since the previous frame ended, including the sleep; the clamp to 0 guards
				// against the clock stepping backwards.
				GameData.deltaTime    = (int)( timeNow - GameData.lastFrameTime );
				GameData.deltaTime    = Math.max( 0, GameData.deltaTime );
				GameData.lastFrameTime = timeNow;

				// Pads the frame to the tick rate: with a rate of 50 ms and 30 ms measured, it
				// sleeps 20 ms.
				if( GameData.deltaTime < GameMidlet.gameTickRate    )
				{
					try
					{
						Thread.sleep( GameMidlet.gameTickRate - GameData.deltaTime );
					}
					catch( InterruptedException ignore ){}
				}
			}
		}
		catch( Exception e )
		{
			// Any exception ends the loop and thread, and is reported as error 21 with the
			// exception text.
			app.showErrorDetail( 21, logPrefix + e, "EXCEPTION" );
		}

	}

	/**
	 * Called each menu frame: a set stateTimeMillis destroys the app after more than 5000 ms;
	 * otherwise it advances the carousel slide.
	 */
	public static final void checkIdleTimeout()
	{
		if( GameMidlet.stateTimeMillis != 0L )
		{
			if( (System.currentTimeMillis() - GameMidlet.stateTimeMillis) > 5000L )
			{
				GameData.midlet.destroyApp( true );
			}
		}
		else if( subMenuOpen )
		{
			// With rowImage 60 px tall the slide starts at 20 px, so it closes after four frames.
			subMenuOffset -= 5;

			if( subMenuOffset <= 0 )
			{
				subMenuOffset = 0;
				setSubMenuOpen( false );
			}
		}
	}

	/**
	 * Clears every key mask so no key stays held while the loop is off, then ends runLoop by
	 * nulling the thread.
	 */
	public static final void stopThread()
	{
		GameData.heldKeys = 0;
		GameData.releasedKeys = 0;
		GameData.pressedKeys = 0;
		
		// threadStopped is only set when a thread existed, so a call with no thread leaves
		// resumeThread unable to restart it.
		if( gameThread != null )
		{
			gameThread = null;
			threadStopped = true;
		}
	}

	/**
	 * Restarts the loop only after stopThread; a running or never started loop is left alone.
	 */
	public static final void resumeThread()
	{
		if( threadStopped )
		{
			startThread();
		}
	}

	/**
	 * Clears the stop flag and starts a new thread only when none exists, so a call while a thread
	 * runs only clears the flag.
	 */
	public static final void startThread()
	{
		threadStopped = false;

		if( gameThread == null )
		{
			gameThread = new Thread( GameData.screen );
			gameThread.start();
		}
	}
	
	/**
	 * Draws one frame by gameState, then the soft key bar; any NullPointerException stops the rest
	 * of this frame and is printed.
	 */
	public static final void render(Graphics g)
	{
		try 
		{

			// The game loop draws the map and then falls through to the soft key bar.
			if( GameScreen.gameState == GameScreen.APP_GAME_LOOP )
			{
				drawMap(g);
			}
			else
			{
				// Loading, logo and splash return early, so they never show the soft key bar.
				if( GameScreen.gameState == GameScreen.APP_LOADING || GameScreen.gameState == GameScreen.APP_LOGO )
				{
					g.setColor( 0 );
					g.fillRect( 0, 0, screenWidth, screenHeight );
					
					drawBackgroundTile( g );
					
					if( GameScreen.gameState == GameScreen.APP_LOGO )
					{
						// The logo image sits centred 10 px above the screen bottom.
						Image img = GameLoop.loadImage( 8, 0 );
						g.drawImage( img, GameScreen.screenWidth >> 1, GameScreen.screenHeight - img.getHeight() - 10, Graphics.HCENTER | Graphics.TOP );
					}
					
					return;
				}
				else if( GameScreen.gameState == GameScreen.APP_SPLASH )
				{
					g.setColor( 0 );
					g.fillRect( 0, 0, screenWidth, screenHeight );
					
					Image splashImage = GameLoop.loadImage( 2, 0 );
					
					if( splashImage != null )
					{
						int width     = splashImage.getWidth();
						int height    = splashImage.getHeight();
						
						// For a 100 px splash image the bar sits at (204 + 100) / 2 + 10 = 162,
						// and the image is centred above it at y (162 - 100) / 2 = 31.
						int barY = ((screenHeight + height) >> 1) + 10;
						
						drawRegionImage( g, splashImage, clipRect, halfScreenWidth - width / 2, (barY - height) >> 1, width, height, 0, 0, 0 );
								
						GameMidlet.drawProgressBar( g, 10, barY, screenWidth - 20, 10 );
					}
					
					return;
				}
				else if( GameScreen.gameState == GameScreen.APP_TITLE )
				{
					drawTitleScreen(g);
				}
				else if( GameScreen.gameState == GameScreen.APP_BATTLE )
				{
					g.setColor( 0 );
					g.fillRect( 0, 0, screenWidth, screenHeight );
					
					Battle.draw( g );
				}
			}

			g.setClip( 0, 0, screenWidth, screenHeight );

			// By default the bar spans the full width along the bottom, rowHeight tall.
			int topOfPopup    = 0;
			int width        = screenWidth;
			int buttonBarY   = screenHeight - rowHeight;

			// State 16 slides the soft key bar out of the screen
			if( app.currentState == 16 )
			{
				// The bar stays for 20 frames and then drops 1 px per frame; with rowHeight 20 it
				// starts at 184 and is gone after frame 41, when it reaches 205.
				buttonBarY = screenHeight - rowHeight;

				if( slideFrames > 20 )
				{
					buttonBarY += ( slideFrames - 20 );
				}

				if( buttonBarY > screenHeight )
				{
					return;
				}

				slideFrames++;
			}

			// The clip keeps the highlight and labels inside the bar.
			g.setClip( topOfPopup, buttonBarY, width, rowHeight );

			String labelLeft  = null;
			String labelRight = null;

			if( leftCommand != null )
			{
				labelLeft = leftCommand.getLabel();
			}

			if( rightCommand != null )
			{
				labelRight = rightCommand.getLabel();
			}

			setFont( currentFont );

			// The black highlight band is only drawn in state 1, state 16, or when there is no
			// background image.
			if( app.currentState == 1
				|| app.currentState == 16
				|| backgroundImages[ 0 ] == null )
			{
					drawRowHighlight( g, buttonBarY );
			}

			// Centres the text in the bar: rowHeight 20 and fontHeight 12 move it down 4 px.
			buttonBarY += ( rowHeight - fontHeight ) >> 1;

			if( labelLeft != null )
			{
				// Labels are centred 39 px in from each side, at 39 and 137 on the 176 px screen.
				drawText( g, labelLeft, 39, buttonBarY, Graphics.HCENTER | Graphics.TOP, 0 );
			}

			if( labelRight != null )
			{
				drawText( g, labelRight, screenWidth - 39, buttonBarY, Graphics.HCENTER | Graphics.TOP, 0 );
			}


		}
		catch ( NullPointerException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the source region (tx, ty, width, height) with the given transform, its top-left at x,
	 * y.
	 */
	public static final void drawRegionImage( Graphics g, Image image, int[][] clipRect, int x
			, int y, int width, int height, int tx, int ty, int transform  )
	{
		g.drawRegion( image, tx, ty, width, height, transform, x, y, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Ends the game: returns to the title state, and savedSlot -1 marks no game in progress.
	 * threadStopped is cleared without starting a thread.
	 */
	public static final void endGame()
	{
		// Seats waiting to join are only dropped at an online table.
		if( GameData.onlineTable )
		{
			GameData.waitingSeats.clear();
		}
		
		threadStopped = false;
		GameData.savedSlot = -1;
		Session.sessionState = 15;
		GameScreen.gameState = GameScreen.APP_TITLE;
		
		System.gc();
	}
	
	/**
	 * pauseGame and resumeGame forward to the midlet's pauseApp and startApp unless
	 * GameMidlet.noHideNotify is set.
	 */
	public static final void pauseGame()
	{
		if( !GameMidlet.noHideNotify )
		{
			app.pauseApp();
		}
	}

	public static final void resumeGame()
	{
		if( !GameMidlet.noHideNotify )
		{
			app.startApp();
		}
	}

	/**
	 * The splash ignores keys entirely, and loading or logo go on to the menu on any key at the
	 * game thread's next frame. In every other state soft keys are tried first.
	 */
	public static final void handleKeyPressed( int key )
	{
		if( gameState == GameScreen.APP_SPLASH )
		{
			return;
		}

		if( gameState == GameScreen.APP_LOADING || gameState == GameScreen.APP_LOGO )
		{
			// Only the game thread builds the menu: built here too, its frame in progress could
			// still set the logo over the name entry or build the menu a second time.
			gameState = GameScreen.APP_LOGO;
			countdown = 0;
			return;
		}

		// Soft keys are dispatched first; only a key that dispatched no command goes on to game or
		// menu handling.
		if( !dispatchSoftKey( key, GameData.screen ) )
		{
			if( gameState == GameScreen.APP_GAME_LOOP )
			{
				// While the loop is stopped, game keys are ignored, since stopThread has just
				// cleared the masks.
				if( threadStopped )
				{
					return;
				}

				// Bits 1, 2, 4, 8 and 0x10 are up, down, left, right and fire; pressedKeys records
				// the press and heldKeys stays set until the release clears it.
				int action = mapKeyToAction( key, GameMidlet.minisoyoGameAction( key ) );

				switch( action )
				{
					case Canvas.UP:
						GameData.pressedKeys |= 1;
						GameData.heldKeys    |= 1;
						break;

					case Canvas.LEFT:
						GameData.pressedKeys |= 4;
						GameData.heldKeys    |= 4;
						break;

					case Canvas.RIGHT:
						GameData.pressedKeys |= 8;
						GameData.heldKeys    |= 8;
						break;

					case Canvas.DOWN:
						GameData.pressedKeys |= 2;
						GameData.heldKeys    |= 2;
						break;

					case Canvas.FIRE:
						GameData.pressedKeys |= 0x10;
						GameData.heldKeys    |= 0x10;
						break;
				}
				
				// Keys 1 and 3 end auto scrolling and pick camera mode 0, the left edge, or 3, the
				// board cards.
				if( key == Canvas.KEY_NUM1 )
				{
					autoScroll = false;
					cameraMode = 0;
				}
				else
				if( key == Canvas.KEY_NUM3 )
				{
					autoScroll = false;
					cameraMode = 3;
				}

				// Digit keys occupy bits 5..14
				if( key >= '0' && key <= '9' )
				{
					// A digit sets its own bit, for example '7' sets 1 << 12 = 0x1000; digits 2,
					// 4, 5, 6 and 8 have already set a direction or fire bit above as well.
					int mask = 1 << ( 5 + ( key - '0' ) );
					
					GameData.pressedKeys |= mask;
					GameData.heldKeys    |= mask;
					// Returning here skips the # and * checks, which cannot match a digit.
					return;
				}

				switch( key )
				{
					// # and * take bits 15 and 16, just above the ten digit bits.
					case Canvas.KEY_POUND:
						GameData.pressedKeys |= 0x8000;
						GameData.heldKeys    |= 0x8000;
						break;

					case Canvas.KEY_STAR:
						GameData.pressedKeys |= 0x10000;
						GameData.heldKeys    |= 0x10000;
						break;
				}

				return;
			}

			if( gameState == GameScreen.APP_TITLE )
			{
				// Only the title screen takes menu keys; other states drop keys that are not soft
				// keys.
				handleMenuKey( key );
			}
		}
	}

	/**
	 * Keypad 2, 4, 5, 6 and 8 override the device game action as up, left, fire, right and down;
	 * any other key keeps the action passed in.
	 */
	public static final int  mapKeyToAction( int key, int action )
	{
		switch( key )
		{
			case Canvas.KEY_NUM2:
				action = Canvas.UP;
				break;

			case Canvas.KEY_NUM4:
				action = Canvas.LEFT;
				break;

			case Canvas.KEY_NUM5:
				action = Canvas.FIRE;
				break;

			case Canvas.KEY_NUM6:
				action = Canvas.RIGHT;
				break;

			case Canvas.KEY_NUM8:
				action = Canvas.DOWN;
				break;
		}

		return action;
	}

	/**
	 * Mirrors handleKeyPressed in the game loop only: each released key sets its releasedKeys bit
	 * and clears its heldKeys bit.
	 */
	public static final void handleKeyReleased( int key )
	{
		int action;

		if( gameState == GameScreen.APP_GAME_LOOP )
		{
			action = mapKeyToAction( key, GameMidlet.minisoyoGameAction( key ) );

			switch( action )
			{
				case Canvas.UP:
					GameData.releasedKeys |= 1;
					GameData.heldKeys     &= ~( 1 );
					break;

				case Canvas.LEFT:
					GameData.releasedKeys |= 4;
					GameData.heldKeys     &= ~( 4 );
					break;

				case Canvas.RIGHT:
					GameData.releasedKeys |= 8;
					GameData.heldKeys     &= ~( 8 );
					break;

				case Canvas.DOWN:
					GameData.releasedKeys |= 2;
					GameData.heldKeys     &= ~( 2 );
					break;

				case Canvas.FIRE:
					GameData.releasedKeys |= 0x10;
					GameData.heldKeys     &= ~( 0x10 );
					break;
			}

			// Digit 2 releases both the up bit and its digit bit 1 << 7.
			if( key >= '0' && key <= '9' )
			{
				int mask = 1 << ( 5 + ( key - '0' ) );
				
				GameData.releasedKeys |= mask;
				GameData.heldKeys     &= ~( mask );

				return;
			}

			switch( key )
			{
				case Canvas.KEY_POUND:
					GameData.releasedKeys |= 0x8000;
					GameData.heldKeys    &= ~( 0x8000 );
					break;

				case Canvas.KEY_STAR:
					GameData.releasedKeys |= 0x10000;
					GameData.heldKeys    &= ~( 0x10000 );
					break;
			}
		}
	}

	/**
	 * Enters the loading state for duration ms and starts the thread so runLoop can count down to
	 * the logo and then the menu.
	 */
	public static final void showTimedScreen( int screenId, int duration )
	{
		timedScreenId = screenId;
		countdown     = duration;
		gameState     = GameScreen.APP_LOADING;

		startThread();
	}

	/**
	 * Enters the intro (APP_BATTLE) with both soft keys removed.
	 */
	public static final void showIntro()
	{
		GameScreen.gameState     = GameScreen.APP_BATTLE;

		clearCommand( leftCommand  );
		clearCommand( rightCommand );

		startThread();
	}

	/**
	 * The background image is centred on the screen.
	 */
	public static final void drawBackgroundTile( Graphics g )
	{
		g.drawImage( backgroundImages[ 0 ], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER );
	}

	/**
	 * Type 15 gets a plain black screen, other types dark blue under the background, and the menu
	 * is drawn on top when active.
	 */
	public static final void drawTitleScreen( Graphics g )
	{
		g.setClip( 0, 0, screenWidth, screenHeight );

		if( menuType == 15 )
		{
			g.setColor( 0 );
			g.fillRect( 0, 0, screenWidth, screenHeight );
		}
		else
		{
			g.setColor( 0x000055 );
			g.fillRect( 0, 0, screenWidth, screenHeight );

			if( backgroundImages[ 0 ] != null )
			{
				drawBackgroundTile( g );
			}
		}

		if( isMenuActive() )
		{
			setFont( menuFont );
			drawMenuList( g );
		}
	}

	/**
	 * The repaint happens only when handleMenuAction says so; a dispatched command returns false
	 * and repaints itself if it needs to.
	 */
	public static final void handleMenuKey( int key )
	{
		boolean    needsRefresh = false;
		int        action       = mapKeyToAction( key, GameMidlet.minisoyoGameAction( key ) );

		needsRefresh = handleMenuAction( key, action );

		if( needsRefresh )
		{
			canvas.repaint();
		}
	}

	public static final boolean isMenuActive()
	{
		return menuActive;
	}

	public static final boolean isMenuInteractive()
	{
		return menuActive && !menuModal;
	}

	/**
	 * With wrapping on, modal text is left aligned at x 12; with it off, it is centred.
	 */
	public static final void setWrapText( boolean shouldWrap )
	{
		wrapText = shouldWrap;
	}

	/**
	 * Shows a modal box whose body, wrapped to width, becomes the text lines; the body must not be
	 * null since wrapText reads its length.
	 */
	public static final void showMessageBox( String header, String body, Image headerImg, int type )
	{
		menuType = type;
		headerIsLarge = (menuType == 2 || menuType == 7 || menuType == 8);

		titleText = header;
		textWrapWidth = screenWidth - 24;

		setFont( menuFont );
		// The menu font is set first because wrapText measures characters with the current font.
		menuItems = wrapText( body, textWrapWidth );
		wrappedItems = null;

		menuActive = true;
		menuModal = true;
		headerImage = headerImg;
	}

	/**
	 * The options become the carousel rows, and a non-null body is wrapped into wrappedItems to
	 * show as text below; selectedIndex and scrollTop keep their old values.
	 */
	public static final void showMenuBox( String header, String[] options, String body
			, boolean isModal, Image headerImg, int type )
	{
		menuType = type;
		headerIsLarge = (menuType == 2 || menuType == 7 || menuType == 8);

		titleText = header;
		menuItems = options;

		setFont( menuFont );

		if( body != null )
		{
				textWrapWidth = screenWidth - 24;
				wrappedItems = wrapText( body, textWrapWidth );
		}
		else
		{
			wrappedItems = null;
		}

		menuActive = true;
		menuModal = isModal;
		headerImage = headerImg;
	}

	/**
	 * Resets the scroll and counts the text lines that fit below a 24 px margin and one rowImage;
	 * it needs rowImage and lineHeight from loadResources.
	 */
	public static final void layoutMenu( boolean wrapText )
	{
		scrollTop = 0;
		contentHeight = screenHeight;
		// With rowImage 60 px and lineHeight 12: (204 - 24 - 60) / 12 = 10 lines.
		visibleItems = (contentHeight - 24 - rowImage.getHeight() ) / lineHeight;
	}

	public static final int     getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * The index is given as a byte, so only 0 to 127 can be set this way.
	 */
	public static final void    setSelectedIndex( byte newIndex )
	{
		selectedIndex  = newIndex;
	}

	/**
	 * Returns the option at selectedIndex; in a modal box that index is the first visible text
	 * line instead.
	 */
	public static final String  getSelectedItem()
	{
		return menuItems[ selectedIndex ];
	}

	/**
	 * Acts only on a change; opening starts the thread so the slide animates, and closing leaves
	 * runLoop to stop the thread on its next menu frame.
	 */
	public static final void setSubMenuOpen( boolean flag )
	{
		if( flag != subMenuOpen )
		{
			subMenuOpen = flag;

			if( flag )
			{
				startThread();
			}
		}
	}

	/**
	 * Applies one menu key and returns whether the caller should repaint; commands chosen here are
	 * dispatched at the end.
	 */
	public static final boolean handleMenuAction( int key, int action )
	{
		Command cmd         = null;
		boolean needsRepaint = true;

		// In a carousel, up or down is dropped while a slide is running or with one option or
		// fewer; otherwise a slide starts and the thread, not this call, repaints.
		if( !menuModal && (action == Canvas.UP || action == Canvas.DOWN ) )
		{
			if( subMenuOpen || menuItems.length <= 1 )
			{
				return false;
			}

			setSubMenuOpen( true );

			// The slide starts one row height away, for example 20 px for a 60 px rowImage.
			subMenuOffset = rowImage.getHeight() / 3;

			needsRepaint  = false;
		}

		switch( action )
		{
			// Up clamps at 0 in a modal box; in a carousel it wraps, so with 5 options index 0
			// becomes 4.
			case Canvas.UP:
			{
				movingDown = false;
				selectedIndex--;

				if( menuModal )
				{
					if( selectedIndex < 0 )
					{
						selectedIndex = 0;
					}
				}
				else
				{
					if( selectedIndex < 0 )
					{
						selectedIndex += menuItems.length;
					}

					if( scrollTop > 0 )
					{
							scrollTop--;
					}
				}

				break;
			}
			// Left and right act as OK in type 2, do nothing in types 23 and 24, and otherwise
			// change the setting at the selection downwards or upwards.
			case Canvas.LEFT:
			{
				if( menuType == 2 )
				{
					cmd = app.okCommand;
					break;
				}
				else
				if( menuType == 23 || menuType == 24 )
				{
					break;
				}

				app.adjustSetting( selectedIndex, false );
				break;
			}
			case Canvas.RIGHT:
			{
				if( menuType == 2 )
				{
					cmd = app.okCommand;
					break;
				}
				else
				if( menuType == 23 || menuType == 24 )
				{
					break;
				}

				app.adjustSetting( selectedIndex, true );
				break;
			}
			// In a modal box the index is the first visible line and stops at length minus
			// visibleItems; with 15 lines and 10 visible it stops at 5, and with fewer lines than
			// fit it stays at 0.
			case Canvas.DOWN:
			{
				movingDown = true;

				selectedIndex++;

				if( menuModal )
				{
					if( selectedIndex >= menuItems.length - visibleItems + 1 )
					{
						selectedIndex--;
					}
				}
				else
				{
					// In a carousel down wraps, so with 5 options index 4 becomes 0.
					if( selectedIndex >= menuItems.length )
					{
						selectedIndex -= menuItems.length;
					}

					if( scrollTop < visibleItems - 1 )
					{
							scrollTop++;
					}
				}

				break;
			}
			case Canvas.FIRE:
			{
				cmd = app.selectCommand;
				break;
			}
			default:
			{
				needsRepaint = false;
			}
		}

		// State 11 is text entry: digits type, clear key or left deletes
		if( app.currentState == 11 )
		{
			// Digits type into the field and cancel any command, so 5, which maps to fire, types a
			// digit instead of selecting; 4 likewise types rather than deletes.
			if( key >= '0' && key <= '9' )
			{
				needsRepaint = app.handleDigitKey( key );
				cmd = null;
			}
			else if( key == -8 || (action == Canvas.LEFT && key != Canvas.KEY_NUM6) )
			{
				needsRepaint = app.deleteLastChar();
			}
		}

		// A command from fire, or from left or right in type 2, is dispatched here and the caller
		// then skips its repaint.
		if( cmd != null )
		{
			app.commandAction( cmd, GameData.screen );
			needsRepaint  = false;
		}

		return needsRepaint;
	}
	
	/**
	 * Loads the menu and body fonts and every screen image, and derives the sizes and positions
	 * the draw methods use; later steps depend on images loaded earlier.
	 */
	public static final void loadResources()
	{
		byte[] sData = GameLoop.readBytes( 5, 2 );
		Image sImage = GameLoop.getImage( 33 );

		GameScreen.menuFont = new BitmapFont();
		GameScreen.menuFont.load( sData );
		GameScreen.menuFont.image = sImage;
		// The font keeps its image, so the raw font data read above can be released once parsed.
		GameLoop.unload( 5, 2 );

		lineHeight = menuFont.lineHeight;
		GameScreen.currentFont = GameScreen.menuFont;

		// The menu images are loaded only on the first call, while rowImage is still null.
		if( rowImage == null )
		{
			GameScreen.arrowUpImage = GameLoop.getImage( 3 );
			GameScreen.arrowDownImage = GameLoop.getImage( 4 );
			GameScreen.rowImage = GameLoop.getImage( 5 );

			GameScreen.leftCapImage  = GameLoop.getImage( 41 );
			GameScreen.rightCapImage = GameLoop.getImage( 42 );
			GameScreen.rowTopImage   = GameLoop.getImage( 43 );
			GameScreen.rowBottomImage = GameLoop.getImage( 44 );
			GameScreen.leftArrowImage = GameLoop.getImage( 6 );
			GameScreen.rightArrowImage = GameLoop.getImage( 7 );
			GameScreen.dotImage = GameLoop.getImage( 34 );
			GameScreen.selectedDotImage = GameLoop.getImage( 35 );
			GameScreen.cursorImage = GameLoop.getImage( 36 );

			GameScreen.rightCapSmall = GameLoop.getImage( 38 );
			GameScreen.leftCapSmall = GameLoop.getImage( 37 );

			// rowImage holds three rows, so one row and the soft key bar are a third of its
			// height.
			GameScreen.rowHeight = GameScreen.rowImage.getHeight() / 3;
			
			GameScreen.bonusImage= GameLoop.getImage( 71 );
		}

		byte[] fData = GameLoop.readBytes( 5, 1 );
		Image fImage = GameLoop.getImage( 30 );
		bodyFont = new BitmapFont();
		bodyFont.load( fData );
		bodyFont.image = fImage;

		// With 'Q' 7 px wide, label boxes are 7 * 8 + 2 = 58 px wide; with 10 px caps the label
		// step is 30 px.
		GameScreen.popupX = bodyFont.charWidth( 'Q' ) * 8 + 2;
		GameScreen.popupY = GameScreen.leftCapSmall.getHeight() * 3;

		backgroundTile = GameLoop.getImage( 40 );

		// The tile is optional; drawMap skips tiling when it is null.
		if( backgroundTile != null )
		{
			GameScreen.backgroundTileWidth = GameScreen.backgroundTile.getWidth();
			GameScreen.backgroundTileHeight = GameScreen.backgroundTile.getHeight();
		}

		GameScreen.slotIconImage  = GameLoop.getImage( 11 );
		GameScreen.separatorImage = GameLoop.getImage( 12 );
		GameScreen.coinImage      = GameLoop.getImage( 13 );

		GameScreen.slotWidth      = GameScreen.slotIconImage.getWidth();
		GameScreen.slotHeight     = GameScreen.slotIconImage.getHeight();
		GameScreen.separatorWidth = GameScreen.separatorImage.getWidth();
		// Slot plus a separator on each side: for a 60 px slot and 8 px separators, 76 px.
		GameScreen.slotsTotalWidth = GameScreen.slotWidth + 2 * GameScreen.separatorWidth;

		GameScreen.seatStripImage = GameLoop.getImage( 14 );
		// The seat strip holds four frames, one per facing 0 to 3.
		GameScreen.seatFrameWidth  = GameScreen.seatStripImage.getWidth() / 4;
		GameScreen.seatFrameHeight = GameScreen.seatStripImage.getHeight();

		// Each seat image is loaded once per palette, and its source is released after its three
		// copies exist.
		for( int i = 0; i < GameScreen.seatImageIds.length; i++ )
		{
			for( int j = 0; j < GameScreen.seatPalettes.length; j++ )
			{
				GameScreen.seatImages[ i ][ j ] = GameLoop.loadImage( GameScreen.seatImageIds[ i ], GameScreen.seatPalettes[ j ] );
			}

			GameLoop.unload( 1, GameScreen.seatImageIds[ i ] );
		}
		
		// Palettes are released only after every seat picture has loaded its images with them.
		for( int j = 0; j < GameScreen.seatPalettes.length; j++ )
		{
			GameLoop.unload( 6, GameScreen.seatPalettes[ j ] );
		}

		// Seat sprites also hold four facings side by side, so one frame is a quarter of the
		// width.
		GameScreen.seatSpriteWidth  = GameScreen.seatImages[ 0 ][ 0 ].getWidth() / 4;
		GameScreen.seatSpriteHeight = GameScreen.seatImages[ 0 ][ 0 ].getHeight();

		GameScreen.maxSeatHeight  = Math.max( GameScreen.seatFrameHeight, GameScreen.seatSpriteHeight );
		
		GameScreen.cursorWidth  = GameScreen.cursorImage.getWidth();
		GameScreen.cursorHeight = GameScreen.cursorImage.getHeight();

		GameScreen.badgeImage = GameLoop.getImage( 21 );

		GameScreen.topBarImage  = GameLoop.getImage( 22 );
		// The footer is exactly as tall as the top bar image.
		GameScreen.footerHeight = GameScreen.topBarImage.getHeight();

		GameScreen.topBarLeftImage = GameLoop.getImage( 24 );
		GameScreen.topBarBackImage = GameLoop.getImage( 23 );
		GameScreen.itemFrameImage  = GameLoop.getImage( 25 );
		GameScreen.equipFrameImage  = GameLoop.getImage( 39 );
		GameScreen.leftArrowSmall  = GameLoop.getImage( 26 );
		GameScreen.rightArrowSmall = GameLoop.getImage( 27 );

		GameScreen.cardImage      = GameLoop.getImage( 15 );
		GameScreen.smallCardImage = GameLoop.getImage( 19 );
		GameScreen.suitStrip       = GameLoop.getImage( 17 );
		GameScreen.rankStrip      = GameLoop.getImage( 16 );

		// The red ranks are rank image 16 with palette 1; both are released once the copy is made.
		GameScreen.redRankStrip = GameLoop.loadImage( 16, 1 );
		GameLoop.unload( 1, 16 );
		GameLoop.unload( 6, 1 );

		GameScreen.cardWidth      = GameScreen.cardImage.getWidth();
		GameScreen.cardHeight     = GameScreen.cardImage.getHeight();

		GameScreen.suitFrameWidth  = GameScreen.suitStrip.getWidth() / 4;
		GameScreen.suitFrameHeight = GameScreen.suitStrip.getHeight();

		// The rank strip has thirteen frames; drawCard picks frame 12 - rank.
		GameScreen.rankFrameWidth  = GameScreen.rankStrip.getWidth() / 13;
		GameScreen.rankFrameHeight  = GameScreen.rankStrip.getHeight();

		GameScreen.markerImage  = GameLoop.getImage( 18 );
		GameScreen.markerWidth  = GameScreen.markerImage.getWidth();

		GameScreen.chipImage = GameLoop.getImage( 28 );
		
		// The timer images are only loaded when multiplayer is enabled, and drawHud uses them only
		// at an online table.
		if( !GameMidlet.multiplayerDisabled )
		{ 
			GameScreen.timerImage= GameLoop.getImage( 31 );
			GameScreen.timerWarnImage= GameLoop.getImage( 32 );
		}
		
		GameScreen.statusImage = GameLoop.getImage( 20 );

		GameScreen.nameFrameImage = GameLoop.getImage( 29 );

		// Places the slot area from the right edge: with screen 176, separator 8, slot 60 and card
		// 12 it is 176 - (8 + 30 + 24 + 6) - 1 = 107.
		GameScreen.hudX = screenWidth - ( separatorWidth + ( slotWidth >> 1 ) + ( cardWidth << 1 ) + ( cardWidth >> 1 ) ) - 1;
		// The slot area starts 10 px below the tallest seat image, raised by a quarter of the
		// sprite height.
		GameScreen.hudY = maxSeatHeight + 10 - ( seatSpriteHeight >> 2 );

		GameScreen.leftBadge = GameLoop.getImage( 69 );
		GameScreen.rightBadge = GameLoop.getImage( 70 );

		// Counts row tiles from the left cap to the mirrored right cap: with a 10 px cap and 20 px
		// tiles, from 14 to 162 takes 8 tiles, and drawPanelLeft clips the overhang.
		int pixelCount = leftCapImage.getWidth() + 4;
		int threshold = screenWidth - pixelCount;
		int count = 0;

		while( pixelCount < threshold )
		{
			pixelCount += rowImage.getWidth();
			count++;
		}

		GameScreen.rowCount = count;

		// Menu layout runs last because it needs rowImage and lineHeight.
		layoutMenu( true );
	}

	/**
	 * Draws the option panel at y: left cap 4 px in, rowCount tiles of top, middle and bottom
	 * clipped between the caps, then the right cap.
	 */
	public static final void drawPanelLeft( Graphics g, int y )
	{
		int leftX = 0;

		g.drawImage( leftCapImage, leftX + 4, y, Graphics.LEFT | Graphics.TOP );

		leftX += 4 + leftCapImage.getWidth();
		g.setClip( leftX, y, screenWidth - 2 * (leftCapImage.getWidth() + 4), screenHeight );

		for( int i = 0; i < rowCount; i++ )
		{
			g.drawImage( rowTopImage, leftX, y, Graphics.LEFT | Graphics.TOP );
			g.drawImage( rowImage, leftX, y + rowTopImage.getHeight()
					, Graphics.LEFT | Graphics.TOP );
			g.drawImage( rowBottomImage, leftX, y + rowTopImage.getHeight() + rowImage.getHeight()
					, Graphics.LEFT | Graphics.TOP );
			leftX += rowImage.getWidth();
		}

		// The clip is restored from clipRect, so clipRect must describe the full drawing area
		// here.
		g.setClip( clipRect[ 0 ][ 0 ], clipRect[ 0 ][ 1 ], clipRect[ 1 ][ 0 ], clipRect[ 1 ][ 1 ] );
		g.drawImage( rightCapImage, screenWidth - ( leftCapImage.getWidth() + 4 ), y, Graphics.LEFT | Graphics.TOP );
	}

	/**
	 * Draws a black band one row tall with 1 px white lines on its top and bottom edges.
	 */
	public static final void drawRowHighlight( Graphics g, int y )
	{
		int rowHeight  = rowImage.getHeight() / 3;

		g.setColor( 0 );
		g.fillRect( 0, y, screenWidth, rowHeight );
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, y, screenWidth, 1 );
		g.fillRect( 0, y + rowHeight - 1, screenWidth, 1 );
	}

	/**
	 * Draws the title, then for a carousel a three-row option panel with the selection in the
	 * middle, then any text lines with scroll arrows, then the header image.
	 */
	public static final void drawMenuList( Graphics g )
	{
		int  firstVisibleItem = 0;
		int  lastVisibleItem  = 0;

		g.setClip( 0, 0, screenWidth, screenHeight );

		// For text lines, the first and last visible indices follow from the selection and scroll,
		// the last capped at the item count.
		firstVisibleItem = selectedIndex - scrollTop;
		lastVisibleItem = Math.min( selectedIndex - scrollTop + visibleItems, menuItems.length );
		
		int itemHeight  = rowImage.getHeight() / 3;

		int     xCenter       = screenWidth >> 1;
		// The title is centred on y 1.5 rows down, for example 30 with 20 px rows.
		int     currentY       = itemHeight + (itemHeight >> 1);

		if( titleText != null )
		{
			drawText( g, titleText, xCenter, currentY - ( fontHeight >> 1 ), Graphics.HCENTER | Graphics.TOP, 0 );
		}

		if( isMenuInteractive() )
		{
			int leftX  = 4 + leftCapImage.getWidth();
			int rightX = screenWidth - 4 - rightCapImage.getWidth();

			int yOffset = rowBottomImage.getHeight() + rowTopImage.getHeight() + 10;

			// With 20 px rows and bar, 5 px top and bottom images and so a 20 px yOffset, the
			// panel starts at 204 - 60 - 20 - 20 = 104.
			int panelY = screenHeight - itemHeight * 3 - rowHeight - yOffset;

			drawPanelLeft( g, panelY );

			if( GameData.onlineTable && menuType == 33 )
			{
				drawText( g, TextTable.text( 123 ), leftX, panelY - ( fontHeight << 1 ), Graphics.LEFT | Graphics.TOP, 0 );
				drawText( g, TextTable.text( 122 ), rightX, panelY - ( fontHeight << 1 ), Graphics.RIGHT | Graphics.TOP, 0 );
			}

			// The carousel shows the previous, selected and next options; with one or two options
			// the top slots stay empty.
			int visRows = menuItems.length < 3 ? menuItems.length : 3;

			int start;

			// With one option, only the middle row is clipped in and drawn.
			if( visRows == 1 )
			{
				g.setClip( 0, screenHeight - itemHeight * 2 - rowHeight - yOffset + rowTopImage.getHeight()
						, screenWidth, itemHeight * visRows );
				start = screenHeight - itemHeight * 3 + (itemHeight >> 1)
						- rowHeight - yOffset + rowTopImage.getHeight();
			}
			else
			{
				// The clip covers visRows rows ending at the panel bottom: for three 20 px rows it
				// runs from 109 to 169 and rows centre at 119, 139 and 159.
				g.setClip( 0, screenHeight - itemHeight * visRows - rowHeight - yOffset + rowTopImage.getHeight(), screenWidth, itemHeight * visRows );
				start = screenHeight - itemHeight * ( visRows + 1 ) + (itemHeight >> 1)
						- rowHeight - yOffset + rowTopImage.getHeight();
			}

			g.setColor( 0xFFFFFF );

			// While scrolling, one extra row slides in above or below
			if( subMenuOpen )
			{
				if( movingDown )
				{
					int rowY = start + subMenuOffset;

					// Moving down, the option that has just left the top, visRows - 1 above the
					// selection, is drawn above the rows, and all rows shift down by the offset,
					// which shrinks to 0.
					int currLabelX = selectedIndex + (3 - visRows - 1 - 1);

					if( currLabelX < 0 )
					{
						currLabelX += menuItems.length;
					}
					else if( currLabelX >= menuItems.length )
					{
						currLabelX -= menuItems.length;
					}

					if( GameData.onlineTable && menuType == 33 )
					{
						// Online table rows show a label name and a suffix from the table id: with
						// 20 labels, id 45 shows labels[5] and "_2".
						drawText( g, TextTable.labels[ GameData.tableNameIds[ currLabelX ]
								% TextTable.labels.length ] + "_" + GameData.tableNameIds[ currLabelX ] / TextTable.labels.length
								, leftX + selectedDotImage.getWidth() + 1, rowY - ( fontHeight >> 1 ), Graphics.LEFT | Graphics.TOP, 0 );
						drawText( g, menuItems[ currLabelX ], rightX - selectedDotImage.getWidth() - 1, rowY - ( fontHeight >> 1 ), Graphics.RIGHT | Graphics.TOP, 0 );
					}
					else
					{
						drawText( g, menuItems[ currLabelX ], xCenter, rowY - ( fontHeight >> 1 )
								, Graphics.HCENTER | Graphics.TOP, 0 );
					}

					g.drawImage( dotImage, leftX, rowY, Graphics.VCENTER | Graphics.LEFT );
					g.drawImage( dotImage, rightX - dotImage.getWidth(), rowY, Graphics.VCENTER | Graphics.LEFT );

					start += subMenuOffset;
				}
				else
				{
					start -= subMenuOffset;
				}
			}

			currentY = start + itemHeight;

			int i;

			// Slot i shows the option i - 1 away from the selection, wrapped once around the list.
			for( i = 0; i < 3; i++ )
			{
				if( i >= 3 - visRows )
				{
					int index = selectedIndex + (i - 1);

					if( index < 0 )
					{
						index += menuItems.length;
					}
					else if( index >= menuItems.length )
					{
						index -= menuItems.length;
					}

					if( index == selectedIndex )
					{
						// The selected row is marked on both sides; other rows get plain dots.
						if( headerIsLarge )
						{
							g.drawImage( leftArrowImage, leftX, currentY, Graphics.VCENTER | Graphics.LEFT );
							g.drawImage( rightArrowImage, rightX - rightArrowImage.getWidth(), currentY, Graphics.VCENTER | Graphics.LEFT );
						}
						else
						{
							g.drawImage( selectedDotImage, leftX, currentY, Graphics.VCENTER | Graphics.LEFT );
							g.drawImage( selectedDotImage, rightX - selectedDotImage.getWidth(), currentY, Graphics.VCENTER | Graphics.LEFT );
						}
					}
					else
					{
						g.drawImage( dotImage, leftX, currentY, Graphics.VCENTER | Graphics.LEFT );
						g.drawImage( dotImage, rightX - dotImage.getWidth(), currentY, Graphics.VCENTER | Graphics.LEFT );
					}

					if( GameData.onlineTable && menuType == 33 )
					{
						drawText( g, TextTable.labels[ GameData.tableNameIds[ index ]
								% TextTable.labels.length ] + "_" + GameData.tableNameIds[ index ] / TextTable.labels.length
								, leftX + selectedDotImage.getWidth() + 1, currentY - ( fontHeight >> 1 )
								, Graphics.LEFT | Graphics.TOP, 0 );
						drawText( g, menuItems[ index ], rightX - selectedDotImage.getWidth() - 1
								, currentY - ( fontHeight >> 1 ), Graphics.RIGHT | Graphics.TOP, 0 );
					}
					else
					{
						drawText( g, menuItems[ index ], xCenter, currentY - ( fontHeight >> 1 )
								, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
					}

					currentY += itemHeight;
				}
			}

			// Moving up, the loop ends with i at 3, so the option two below the selection, which
			// just left the bottom, is drawn under the rows, which were shifted up by the offset.
			if( subMenuOpen )
			{
				if( movingDown )
				{
					currentY -= subMenuOffset;
				}
				else
				{
					int currLabelX;
					currLabelX = selectedIndex + (i - 1);

					if( currLabelX < 0 )
					{
						currLabelX += menuItems.length;
					}
					else if( currLabelX >= menuItems.length )
					{
						currLabelX -= menuItems.length;
					}

					if( GameData.onlineTable && menuType == 33 )
					{
						drawText( g, TextTable.labels[ GameData.tableNameIds[ currLabelX ]
								% TextTable.labels.length ] + "_" + GameData.tableNameIds[ currLabelX ] / TextTable.labels.length
								, leftX + selectedDotImage.getWidth() + 1, currentY - ( fontHeight >> 1 )
								, Graphics.LEFT | Graphics.TOP, 0 );
						drawText( g, menuItems[ currLabelX ], rightX - selectedDotImage.getWidth() - 1
								, currentY - ( fontHeight >> 1 ), Graphics.RIGHT | Graphics.TOP, 0 );
					}
					else
					{
						drawText( g, menuItems[ currLabelX ], xCenter, currentY - ( fontHeight >> 1 )
								, Graphics.HCENTER | Graphics.TOP, 0 );
					}

					g.drawImage( dotImage, leftX, currentY, Graphics.VCENTER | Graphics.LEFT );
					g.drawImage( dotImage, rightX - dotImage.getWidth(), currentY, Graphics.VCENTER | Graphics.LEFT );

					currentY += subMenuOffset;
				}
			}
		}
		
		boolean drawTextLines = false;
		// menuItems is swapped for the wrapped lines while drawing and put back at the end, so
		// callers still see the options.
		String[]  saveItems     = menuItems;

		g.setClip( 0, 0, screenWidth, screenHeight );

		if( wrappedItems != null )
		{
			menuItems = wrappedItems;
			firstVisibleItem = 0;
			lastVisibleItem = wrappedItems.length;
			drawTextLines = true;
			// Text lines start two rows plus 12 px down, 52 px with 20 px rows.
			currentY  = itemHeight * 2 + 12;
		}
		else
		{
			// A modal box draws its own menuItems as text from firstVisibleItem.
			if( !isMenuInteractive() )
			{
				drawTextLines = true;
				currentY = itemHeight * 2 + 12;
			}
		}

		// Scroll arrows only show for text longer than visibleItems: down below the last visible
		// line when more follow, up above the first when lines are hidden above.
		if( (menuItems.length > visibleItems) && !isMenuInteractive() )
		{
			if( lastVisibleItem < menuItems.length )
			{
				g.drawImage( arrowDownImage, screenWidth >> 1, currentY + ( lineHeight * visibleItems ), Graphics.HCENTER | Graphics.TOP );
			}

			if( firstVisibleItem > 0 )
			{
				g.drawImage( arrowUpImage, screenWidth >> 1, currentY - arrowUpImage.getHeight(), Graphics.HCENTER | Graphics.TOP );
			}
		}

		// The header is centred at the current y (type 31 moves it to y 2), and text then starts
		// one line below it.
		if( headerImage != null )
		{
			if( menuType == 31 )
			{
				currentY = 2;
			}

			int xPos = (screenWidth - headerImage.getWidth()) >> 1;

			g.drawImage( headerImage, xPos, currentY, Graphics.LEFT | Graphics.TOP );

			// Type 12 puts arrows 10 px outside the header and, when GameMidlet.selectedIndex is
			// one of the thumbnail ids, the bonus image lower down.
			if( menuType == 12 )
			{
				int yPos = currentY + ((headerImage.getHeight() - leftArrowImage.getHeight()) >> 1);

				g.drawImage( leftArrowImage, xPos - leftArrowImage.getWidth() - 10, yPos, Graphics.LEFT | Graphics.TOP );
				g.drawImage( rightArrowImage, xPos + headerImage.getWidth() + 10, yPos, Graphics.LEFT | Graphics.TOP );

				for( int i = 0; i < GameMidlet.thumbnailIds.length; i++ )
				{
					if( GameMidlet.selectedIndex == GameMidlet.thumbnailIds[i] )
					{
						// The bonus image sits four menu lines plus the header width below the
						// header top.
						int cy = currentY + (menuFont.lineHeight << 2) + headerImage.getWidth();
										
						g.drawImage( bonusImage, screenWidth >> 1
							, cy, Graphics.HCENTER | Graphics.TOP );
					}
				}
			}

			currentY += headerImage.getHeight() + lineHeight;
		}

		if( drawTextLines )
		{
			// Modal wrapped text is left aligned at x 12; everything else is centred on the
			// screen.
			int align   = (menuModal && wrapText) ? Graphics.LEFT | Graphics.TOP : Graphics.HCENTER | Graphics.TOP;
			int xOffset = (align == (Graphics.LEFT | Graphics.TOP)) ? 12 : screenWidth >> 1;

			for( int i = firstVisibleItem; i < lastVisibleItem; i++ )
			{
				// Type 11 shows its last line as an edit field with a caret
				if( (menuType == 11) && (i == lastVisibleItem - 1) )
				{
					g.setColor( 0 );
					// The field box starts at x 10, 4 px wider and taller than the text area; the
					// caret is a vertical line at the text's end.
					g.fillRect( 10, currentY - 2, textWrapWidth + 4, lineHeight + 4 );
					g.setColor( 0xFFFFFF );
					g.drawRect( 10, currentY - 2, textWrapWidth + 4, lineHeight + 4 );

					drawText( g, menuItems[ i ], 12, currentY, Graphics.LEFT | Graphics.TOP, 0 );
					g.drawLine( 12 + customFont.textWidth( menuItems[ i ] ), currentY, 12 + customFont.textWidth( menuItems[ i ] ), currentY + lineHeight );
				}
				else
				{
					drawText( g, menuItems[ i ], xOffset, currentY, align, 0 );
				}

				currentY += lineHeight;
			}
		}

		menuItems = saveItems;
	}

	/**
	 * Greedy wrapping by pixel width with the current font: lines break after a space or hyphen,
	 * at a newline, or mid-word when no break point fits; an empty text gives an empty array.
	 */
	public static final String[] wrapText( String text, int maxWidth )
	{
		int       textLength   = text.length();
		int       startIndex   = 0;
		int       writeIndex   = 0;
		int       lineWidth    = 0;
		
		Vector lines = new Vector( 12, 6 );

		while( writeIndex < textLength )
		{
			lineWidth = 0;

			// Characters are added until the width passes maxWidth, so writeIndex stops just after
			// the first character that overflows.
			for( lineWidth = 0; lineWidth <= maxWidth && writeIndex < textLength; writeIndex++ )
			{
				if( text.charAt( writeIndex ) == '\n' )
				{
					break;
				}

				if( useCustomFont )
				{
					lineWidth += GameScreen.customFont.charWidth( text.charAt( writeIndex ) );
				}
				else
				{
					lineWidth += GameScreen.systemFont.charWidth( text.charAt( writeIndex ) );
				}
			}

			// For "ab cd" with 5 px characters and width 12, the scan stops after the space at 15
			// px; stepping back finds the space, the line is "ab" and the next starts at "cd".
			int cutIndex = writeIndex;

			if( (writeIndex < textLength) || ((writeIndex == textLength) && (lineWidth > maxWidth)) )
			{
				int lastWrite = writeIndex;

				// Step back to the last space or hyphen
				if( (lineWidth > maxWidth) && (writeIndex > startIndex) )
				{
					// Stepping back stops on a space or hyphen, or goes below startIndex when the
					// line has none.
					for( ; --writeIndex >= startIndex && (text.charAt( writeIndex ) != ' ') && (text.charAt( writeIndex ) != '-');
							)
					{
					}
				}

				if( writeIndex >= startIndex )
				{
					// The next line starts after the break character; a hyphen stays at the end of
					// this line, so "ab-cd" gives "ab-" and "cd".
					cutIndex = writeIndex + 1;

					if( text.charAt( writeIndex ) == '-' )
					{
						writeIndex = cutIndex;
					}
				}
				else
				{
					// With no break point, the overflowing character moves to the next line:
					// "abcdef" at 5 px each and width 12 gives "ab", then "cd" and so on.
					if( (lastWrite - 1) > startIndex )
					{
							cutIndex--;
					}

					writeIndex = cutIndex;
				}
			}

			// A newline ends the line without being copied, and the next line starts after it.
			lines.addElement( text.substring( startIndex, writeIndex ) );

			startIndex = writeIndex = cutIndex;
		}

		String[] result = new String[lines.size()];
		lines.copyInto( result );
		return result;
	}

	/**
	 * Priority 1 fills the left soft key and 2 the right; other priorities and null are ignored,
	 * but the bar slide restarts either way.
	 */
	public static final void setCommand( Command cmd )
	{
		slideFrames = 0;

		if( cmd != null )
		{
			int side;

			if( (side = cmd.getPriority()) == 1 )
			{
				leftCommand = cmd;
				return;
			}

			if( side == 2 )
			{
				rightCommand = cmd;
			}
		}
	}

	/**
	 * Removes the command from whichever side holds that same object.
	 */
	public static final void clearCommand( Command cmd )
	{
		if( leftCommand == cmd )
		{
			leftCommand = null;
		}

		if( rightCommand == cmd )
		{
			rightCommand = null;
		}
	}

	/**
	 * Key -6 runs the left command and -7 the right; while one command is being dispatched,
	 * another soft key returns false instead of nesting.
	 */
	public static final boolean dispatchSoftKey( int keyCode, Displayable screen )
	{
		Command cmd = null;

		switch( keyCode )
		{
			case -6:
				cmd = leftCommand;
				break;

			case -7:
				cmd = rightCommand;
				break;
		}

		if( (cmd != null) && (dispatchingCommand == null) )
		{
			dispatchingCommand = cmd;
			app.commandAction( dispatchingCommand, screen );
			dispatchingCommand = null;
			return true;
		}

		return false;
	}
	
	/**
	 * Soft key commands, set by setCommand and shown by render.
	 */
	public static Command leftCommand;
	public static Command rightCommand;

	public static Command dispatchingCommand;
	
	/**
	 * From session state 13 on, the cursor sits centred on each active unit; before that one
	 * cursor is drawn at cursorX, cursorY.
	 */
	public static final void drawCursors( Graphics g )
	{
		if( Session.sessionState >= 13 )
		{
			for( int unitId = 0; unitId < 8; unitId++ )
			{
				if( !Board.isActive( unitId ) )
				{
					continue;
				}

				g.drawImage( cursorImage, Board.units[ unitId ].posX - (cursorWidth >> 1)
					, Board.units[ unitId ].posY - (cursorHeight >> 1 ), Graphics.LEFT | Graphics.TOP  );
			}
		}
		else
		{
			g.drawImage( cursorImage, cursorX - (cursorWidth >> 1)
					, cursorY - (cursorHeight >> 1 ), Graphics.LEFT | Graphics.TOP  );
		}
	}

	/**
	 * The cursor glides from cursorX, cursorY to the target over 700 ms in moveCursor.
	 */
	public static int       cursorX;
	public static int       cursorY;
	public static int       targetCursorX;
	public static int       targetCursorY;

	public static int       cursorMoveTime = 0;

	/**
	 * Aims the cursor at the selected unit and restarts the glide time.
	 */
	public static final void    updateCursorTarget()
	{
		int  unitId = Board.selectedUnit;

		targetCursorX = Board.units[ unitId ].posX;
		targetCursorY = Board.units[ unitId ].posY;

		cursorMoveTime = 0;
	}

	public static final boolean isCursorAtTarget()
	{
		if( (cursorX == targetCursorX) && (cursorY == targetCursorY) )
		{
			return true;
		}

		return false;
	}

	/**
	 * True when the cursor is exactly at x, y or when unit id is active; drawUnitSprite uses this
	 * to pick the highlighted sprite.
	 */
	public static final boolean isCursorAt( int id, int x, int y )
	{
		if( (cursorX == x) && (cursorY == y) || Board.isActive( id ) )
		{
			return true;
		}

		return false;
	}

	/**
	 * Moves the cursor towards its target so it lands within 700 ms, snapping when within 2 px on
	 * both axes; fast forward away from an online table adds 5000 ms, so it snaps at once.
	 */
	public static final void    moveCursor( int elapsedTime )
	{
		if( isCursorAtTarget() )
		{
			return;
		}

		if( GameData.fastForward && !GameData.onlineTable )
		{
			elapsedTime += 5000;
		}

		cursorMoveTime += elapsedTime;

		if( cursorMoveTime >= 700 )
		{
			cursorX = targetCursorX;
			cursorY = targetCursorY;

			cursorMoveTime = 0;
			return;
		}

		int dx = Math.abs( cursorX - targetCursorX );
		int dy = Math.abs( cursorY - targetCursorY );

		if( (dx <= 2) && (dy <= 2) )
		{
			cursorX = targetCursorX;
			cursorY = targetCursorY;

			cursorMoveTime = 0;
			return;
		}

		// Each step covers this call's share of the time left: 100 px away, 70 ms into the glide,
		// gives 70 * 100 / 630 = 11 px.
		int timeLeft = 700 - cursorMoveTime;

		dx = elapsedTime * dx / timeLeft;
		dy = elapsedTime * dy / timeLeft;

		if( cursorX > targetCursorX )
		{
			cursorX -= dx;
			cursorX = Math.max( targetCursorX, cursorX );
		}
		else
		{
			cursorX += dx;
			cursorX = Math.min( targetCursorX, cursorX );
		}

		if( cursorY > targetCursorY )
		{
			cursorY -= dy;
			cursorY  = Math.max( targetCursorY, cursorY );
		}
		else
		{
			cursorY += dy;
			cursorY  = Math.min( targetCursorY, cursorY );
		}
	}

	/**
	 * Popup state: x, y and centre of the text, the text itself, ms elapsed, whether it scrolls,
	 * its run time and its speed in px/s.
	 */
	public static int       popupTextX   = 0;
	public static int       popupTextY   = 0;
	public static int       popupCenterX   = 0;
	public static String    popupText    = null;
	public static int       popupElapsed    = 0;
	public static boolean   popupScrolls     = false;
	public static int       popupDuration = 0;
	public static int       popupSpeedDivisor  = 0;

	/**
	 * Text wider than the space between the caps scrolls from the right edge at 60 px/s; shorter
	 * text slides in from the right to the centre at 300 px/s.
	 */
	public static final void showPopup( String text )
	{
		if( text == null )
		{
			return;
		}

		setFont( bodyFont );

		GameScreen.popupText = text;

		int textWidth = customFont.textWidth( text );
		popupScrolls  = textWidth > screenWidth - leftCapSmall.getWidth() - rightCapSmall.getWidth();

		if( popupScrolls )
		{
			popupTextX  = screenWidth;
			popupSpeedDivisor = 60;
		}
		else
		{
			// Starting half its width past the edge keeps the centred text fully off screen at
			// first.
			popupTextX  = screenWidth + (textWidth >> 1);
			popupSpeedDivisor = 300;
		}

		// Run time is the text width at that speed: 240 px scrolling takes 4000 ms, 120 px sliding
		// takes 400 ms.
		popupDuration = textWidth * 1000 / popupSpeedDivisor;
		// The sum is halved before it is subtracted, so the text is vertically centred in the
		// strip above the footer.
		popupTextY   = screenHeight - footerHeight - (leftCapSmall.getHeight() + fontHeight >> 1);
		popupCenterX    = screenWidth >> 1;
		popupElapsed    = 0;
	}

	public static final void hidePopup()
	{
		popupText  = null;
		popupElapsed  = 0;
	}

	/**
	 * The popup counts as done 800 ms after its run time.
	 */
	public static final boolean isPopupDone()
	{
		if( popupElapsed >= popupDuration + 800 )
		{
			return true;
		}

		return false;
	}

	/**
	 * Fast forward away from an online table adds 5000 ms, so any popup with up to 4200 ms of run
	 * time is done after one call.
	 */
	public static final void    updatePopup( int elapsedTime )
	{
		if( GameData.fastForward && !GameData.onlineTable )
		{
			elapsedTime += 5000;
		}

		popupElapsed += elapsedTime;

		if( (!popupScrolls && (popupTextX == popupCenterX)) || (popupText == null) )
		{
			return;
		}

		// Integer steps: 50 ms at 60 px/s moves 3 px, while calls under 17 ms apart move nothing
		// at that speed.
		int step = elapsedTime * popupSpeedDivisor / 1000;

		popupTextX -= step;

		if( popupScrolls )
		{
			// Scrolling text starts again at the right edge once it has fully left on the left.
			if( ( popupTextX + customFont.textWidth( popupText ) ) <= 0 )
			{
					popupTextX = screenWidth;
			}
		}
		else
		{
			// Sliding text stops at the centre, and later calls return early once it is there.
			popupTextX = Math.max( popupCenterX, popupTextX );
		}
	}

	/**
	 * Draws the popup strip above the footer: black fill, gold lines on top and bottom between the
	 * caps, the text, then the caps over the text ends.
	 */
	public static final void drawPopup( Graphics g )
	{
		if( popupText != null )
		{
			int capHeight = leftCapSmall.getHeight();
			int capWidth  = leftCapSmall.getWidth();

			g.setColor( 0 );

			int y = screenHeight - footerHeight;

			g.fillRect( 0, y - capHeight, screenWidth, capHeight );

			g.setColor( 0xDBA303 );
			g.fillRect( 0 + capWidth, y - capHeight, screenWidth - (capWidth<<1), 1 );
			g.fillRect( 0 + capWidth, y - 1, screenWidth - (capWidth<<1), 1 );

			if( popupScrolls )
			{
				drawText( g, popupText, popupTextX, popupTextY, Graphics.LEFT | Graphics.TOP, 0xFFFFFF );
			}
			else
			{
				drawText( g, popupText, popupTextX, popupTextY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
			}

			g.drawImage( leftCapSmall, 0, y - capHeight, Graphics.LEFT | Graphics.TOP );
			g.drawImage( rightCapSmall, screenWidth, y - capHeight, Graphics.RIGHT | Graphics.TOP );
		}
	}

	/**
	 * Places the eight seats around the slot area and sets each facing: seat 0 on the left, 1 to 3
	 * along the top, 4 on the right, 5 to 7 along the bottom from right to left.
	 */
	public static final void  layoutSeats()
	{
		for( int i = 0; i < 8; i++ )
		{
			switch( i )
			{
				case 0:
					Board.units[ i ].moveTo( hudX - ( seatSpriteHeight >> 2 ), hudY + ( slotHeight >> 1 ) );
					Board.units[ i ].facing = 3;
					break;

				case 1:
					Board.units[ i ].moveTo( hudX + separatorWidth, hudY - ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 0;
					break;

				case 2:
					Board.units[ i ].moveTo( hudX + separatorWidth + ( slotWidth >> 1 ), hudY - ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 0;
					break;

				case 3:
					Board.units[ i ].moveTo( hudX + separatorWidth + slotWidth, hudY - ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 0;
					break;

				case 4:
					Board.units[ i ].moveTo( hudX + slotsTotalWidth + ( seatSpriteHeight >> 2 ), hudY + ( slotHeight >> 1 ) );
					Board.units[ i ].facing = 1;
					break;

				case 5:
					Board.units[ i ].moveTo( hudX + separatorWidth + slotWidth, hudY + slotHeight + ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 2;
					break;

				case 6:
					Board.units[ i ].moveTo( hudX + separatorWidth + ( slotWidth >> 1 ), hudY + slotHeight + ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 2;
					break;

				case 7:
					Board.units[ i ].moveTo( hudX + separatorWidth, hudY + slotHeight + ( seatSpriteHeight >> 2 ) );
					Board.units[ i ].facing = 2;
					break;
			}
		}
	}

	/**
	 * The dark red frame reaches half a font height above and below the blue panel; a 12 px font
	 * adds 6 px each side.
	 */
	public static final void drawPanel( Graphics g, int x, int y, int width, int height )
	{
		int border = fontHeight / 2;

		// Outer frame
		g.setColor( 0x6D0501 );
		g.fillRect( x, y - border, width, height + (border << 1) );

		// Panel background
		g.setColor( 0x000055 );
		g.fillRect( x, y, width, height );

		// Top and bottom edges
		g.setColor( 0x5D7C8D );
		g.fillRect( x, y, width, 1 );
		g.fillRect( x, y + height - 1, width, 1 );
	}

	public static int     scrollOffset;

	/**
	 * The world layer is drawn translated by -scrollOffset. The translation is undone before the
	 * badges and HUD, which stay fixed on screen. Later draws cover earlier ones: tiles, seat frames, HUD
	 * slots, cursors, units, labels.
	 */
	public static final void drawMap( Graphics g )
	{
		g.setColor( 0xFFFFFF );

		int savedOffset = scrollOffset;

		g.translate( -savedOffset, 0 );

		setFont( bodyFont );

		// The translated map needs tiles past the screen edge, so the tiling width grows by the
		// scroll distance; this wider clipRect stays in place for the later clip resets.
		clipRect[ 1 ][ 0 ] = screenWidth + Math.abs( scrollOffset );


		// Tiles repeat across the width and down the height of clipRect.
		if( backgroundTile != null )
		{
			int srcX = clipRect[ 0 ][ 0 ];
			int srcY = clipRect[ 0 ][ 1 ];

			while( srcY < clipRect[ 1 ][ 1 ] )
			{
				while( srcX < clipRect[ 1 ][ 0 ] )
				{
					g.drawImage( backgroundTile, srcX, srcY, Graphics.LEFT | Graphics.TOP );
					srcX += GameScreen.backgroundTileWidth;
				}

				srcX = clipRect[ 0 ][ 0 ];
				srcY += GameScreen.backgroundTileHeight;
			}
		}

		g.drawImage( GameLoop.getImage( 65 ), clipRect[ 0 ][ 0 ], clipRect[ 0 ][ 1 ], Graphics.LEFT | Graphics.TOP );

		// Both overlays are aligned to the right screen edge as seen from camera mode 3.
		g.drawImage( GameLoop.getImage( 67 ), getCameraX( 3 ) + screenWidth, 5, Graphics.RIGHT | Graphics.TOP );
		
		g.drawImage( GameLoop.getImage( 66 ), getCameraX( 3 ) + screenWidth, clipRect[ 1 ][ 1 ] - footerHeight, Graphics.BOTTOM | Graphics.RIGHT );

		for( int i = 0; i < 8; i++ )
		{
			drawSeatFrame( g, Board.units[ i ] );
		}

		g.drawImage( separatorImage, hudX, hudY, Graphics.LEFT | Graphics.TOP );
		g.drawImage( slotIconImage, hudX + separatorWidth, hudY, Graphics.LEFT | Graphics.TOP );
		g.drawImage( coinImage, hudX + separatorWidth + slotWidth, hudY, Graphics.LEFT | Graphics.TOP );

		drawCursors( g );

		for( int i = 0; i < 8; i++ )
		{
			drawUnitSprite( g, Board.units[ i ] );
		}

		if( Session.sessionState != 1 )
		{
			for( int i = 0; i < 8; i++ )
			{
				drawUnitLabel( g, Board.units[ i ] );
			}
		}

		// Entry 0 is the card count and entries 1 onward are the cards, drawn left to right one
		// card width apart.
		int[] playerInfo = Board.getBoardCards();

		// + and - bind before >>, so this is half of (slotWidth - cardWidth).
		int posX    = hudX + separatorWidth + (slotWidth - cardWidth >> 1) - (cardWidth << 1);
		int posY    = hudY + ((slotHeight - cardHeight - fontHeight) >> 1);

		int savedX  = posX;
		int savedY  = posY + cardHeight;

		// In session state 1 the board shows a panel instead of cards: the blind name for setting
		// 0, or the big blind of the current level when it is above 0.
		if( Session.sessionState == 1 )
		{
			g.setColor( 0 );

			int centerX = hudX + separatorWidth + (slotWidth >> 1);
			int hudTopY  = hudY + (slotHeight >> 1) - fontHeight * 2 - 1;

			if( GameMidlet.settings[ 0 ] == 0 )
			{
				drawPanel( g, centerX - (cardWidth * 3 / 2), hudTopY
								, cardWidth * 3, (fontHeight * 4) + 2 );

				String msg = CostTable.blindNames[ GameMidlet.settings[ 2 ] ];

				drawText( g, TextTable.text( 125 ), centerX, hudTopY + fontHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
				drawText( g, msg, centerX, hudTopY + fontHeight * 2 + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
			}
			else
			{
				int cost = CostTable.levelBigBlinds[ Board.blindLevel ];

				if( cost > 0 )
				{
					drawPanel( g, centerX - (cardWidth * 3 / 2), hudTopY
									, cardWidth * 3, (fontHeight * 4) + 2 );

					drawText( g, TextTable.text( 134 ), centerX, hudTopY + fontHeight, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
					drawText( g, String.valueOf( cost ), centerX, hudTopY + fontHeight * 2 + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
				}
			}
		}
		else
		{
			for( int i = 1; i < playerInfo[ 0 ] + 1; i++ )
			{
				drawCard( g, posX, posY, playerInfo[ i ], cardImage, 1 );
				posX += cardWidth;
			}
		}

		// The pot counter sits under the board cards except in session states 1 and 2.
		if( (Session.sessionState != 1)
				&&
			(Session.sessionState != 2)
			)
		{
			drawPotCounter( g, savedX, savedY );
		}

		g.translate( savedOffset, 0 );

		// The badges are drawn only until they have slid their full height off the bottom.
		if( badgeOffset < leftBadge.getHeight() )
		{
			int xx = 0;
			int yy = screenHeight - footerHeight - leftBadge.getHeight();

			// Wait, then shake for a while, then slide out downwards
			if( badgeTimer < 600 )
			{
				badgeTimer = (int) (System.currentTimeMillis() - lastActionTime);
			}
			else if( badgeTimer < 1200 )
			{
				badgeTimer = (int) (System.currentTimeMillis() - lastActionTime);

				// The shake is a 0 to 8 px sway over each 200 ms, its direction flipping every 200
				// ms; at 650 ms the sway is 50 * 8 / 200 = 2 px.
				int temp = badgeTimer % 200;

				if( badgeDirection )
				{
					xx = temp * 8 / 200;
				}
				else
				{
					xx = (200 - temp) * 8 / 200;
				}

				if( (badgeTimer + 600) / 200 % 2 == 1 )
				{
					badgeDirection = false;
				}
				else
				{
					badgeDirection = true;
				}
			}
			else
			{
				// badgeTimer is no longer updated here, so once the slide starts it drops 1 px per
				// frame until it is off screen.
				yy += badgeOffset;
				badgeOffset++;
			}

			g.drawImage( leftBadge, xx, yy, Graphics.LEFT | Graphics.TOP );
			g.drawImage( rightBadge, screenWidth - leftBadge.getWidth() - xx, yy, Graphics.LEFT | Graphics.TOP );
		}

		drawHud( g );
	}

	/**
	 * Hidden units and units without cards get nothing. An active unit is marked by three nested
	 * rectangles 3, 2 and 1 px outside a two-card area.
	 */
	public static final void drawUnitHighlight( Graphics g, Unit unit, int x, int y )
	{
		if( unit.hidden || ( !Board.holdsCards( unit.unitId ) ) )
		{
			return;
		}

		if( Board.isActive( unit.unitId )  )
		{
			g.setColor( 0x46B87D );
			g.fillRect( x - 3, y - 3, (cardWidth << 1) + 6, cardHeight + 6 );

			g.setColor( 0x46EC96 );
			g.fillRect( x - 2, y - 2, (cardWidth << 1) + 4, cardHeight + 4 );

			g.setColor( 0x80FCBE );
			g.fillRect( x - 1, y - 1, (cardWidth << 1) + 2, cardHeight + 2 );
		}

		// Entries 1 and 2 of the player's cards are the two hole cards; entry 0 is their count.
		drawCard( g, x, y, Session.playerCards[ unit.unitId ][ 1 ], cardImage, 1 );
		drawCard( g, x + cardWidth, y, Session.playerCards[ unit.unitId ][ 2 ]
				, cardImage, 1 );
	}

	/**
	 * Draws the popup and the footer: avatar, then either the action rows on the player's own turn
	 * or the player's name and stack, then card badges or cards, then the top bar over the right
	 * part.
	 */
	public static final void drawHud( Graphics g )
	{
		setFont( bodyFont );

		drawPopup( g );

		g.setColor( 0x000055 );
		g.fillRect( 0, screenHeight - footerHeight, screenWidth, footerHeight );

		drawRegionImage( g, topBarBackImage, clipRect, 1 + topBarLeftImage.getWidth(), screenHeight - footerHeight, topBarBackImage.getWidth(), topBarBackImage.getHeight(), 0, 0, 0 );
		drawRegionImage( g, topBarLeftImage, clipRect, 1, screenHeight - footerHeight, topBarLeftImage.getWidth(), topBarLeftImage.getHeight(), 0, 0, 0 );

		int playerUnitIdx = Board.selectedUnit;
		Unit playerUnit = Board.units[ Board.selectedUnit ];

		int iconY = screenHeight - footerHeight + 2;

		if( playerUnit.expanded )
		{
			g.drawImage( GameLoop.getImage( GameMidlet.avatarIds[ 0 ] ), 3, iconY, Graphics.LEFT | Graphics.TOP );
		}
		else
		{
			g.drawImage( playerImage, 3, iconY, Graphics.LEFT | Graphics.TOP );
		}

		int xPosFrame = topBarLeftImage.getWidth() + 2;

		int frameHeight = itemFrameImage.getHeight();
		int frameWidth  = itemFrameImage.getWidth();
		// Centres the three frame rows in the footer: a 52 px footer and 14 px frames leave (52 -
		// 44) / 2 = 4 px above.
		int frameY      = screenHeight - footerHeight + (footerHeight - (frameHeight * 3 + 2) >> 1);

		int xBody = xPosFrame + (frameWidth >> 1);

		int yH1 = frameY + 2;
		int yH2 = frameY + frameHeight + 3;
		int yH3 = frameY + (frameHeight << 1) + 4;

		// The action rows show only when the selected unit is the current player, unlocked, in a
		// betting round with more than one player and the HUD not hidden.
		if(
						(playerUnitIdx == GameData.currentPlayer)
					&& !playerUnit.locked && ( Board.getPlayerCount() > 1 ) && !Session.hideHud && isBettingRound() )
		{
			if( !hasSeenHint )
			{
				hasSeenHint = true;
			}

			if( playerUnit.expanded )
			{
				int leftX = xPosFrame + 4;

				g.setColor( 0xF6CA78 );
				g.fillRect( leftX, frameY + 1, frameWidth - 6, frameHeight + 1 );
				g.setColor( 0x000055 );
				g.fillRect( leftX + 2, frameY + 2, frameWidth - 10, frameHeight - 1 );

				g.drawImage( equipFrameImage, xPosFrame + 4, frameY + 1, Graphics.RIGHT | Graphics.TOP );

				g.setColor( 0xDCD4B7 );
				g.fillRect( leftX, yH2, 5, 7 );
				g.setColor( 0x6D0501 );
				g.fillRect( leftX + 1, yH2 + 1, 3, 5 );

				g.drawImage( nameFrameImage, leftX, yH3, Graphics.LEFT | Graphics.TOP );

				String[] texts = playerUnit.lines;

				drawText( g, texts[ 0 ], xBody, yH1 + 1, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
				drawText( g, texts[ 1 ], leftX + nameFrameImage.getWidth() + 2, yH2, Graphics.LEFT | Graphics.TOP, 0xFFFFFF );
				drawText( g, texts[ 2 ], leftX + nameFrameImage.getWidth() + 2, yH3, Graphics.LEFT | Graphics.TOP, 0xFFFFFF );
			}
			else
			{
				// The item frame highlights the row the unit has chosen, 0 to 2.
				int rowY = yH1;

				if( playerUnit.row == 0 )
				{
					rowY = yH1;
				}
				else if( playerUnit.row == 1 )
				{
					rowY = yH2;
				}
				else if( playerUnit.row == 2 )
				{
					rowY = yH3;
				}

				g.drawImage( itemFrameImage, xPosFrame + 1, rowY - 2, Graphics.LEFT | Graphics.TOP );

				g.setColor( 0xF6CA78 );
				g.fillRect( xPosFrame, yH2 - 2, frameWidth, 1 );
				g.fillRect( xPosFrame, yH3 - 2, frameWidth, 1 );

				String[] texts = playerUnit.lines;

				drawText( g, texts[ 0 ], xBody, yH1, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
				drawText( g, texts[ 1 ], xBody, yH2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );

				if( texts.length > 2 )
				{
					drawText( g, texts[ 2 ], xBody, yH3, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
				}
			}
			
			// Effects 3 and 4 put left and right arrows on the middle row.
			if( playerUnit.effect == 4 || playerUnit.effect == 3 )
			{
				g.drawImage( leftArrowSmall, xPosFrame + 2, yH2, Graphics.LEFT | Graphics.TOP );
				g.drawImage( rightArrowSmall, xPosFrame + frameWidth - 2 - rightArrowSmall.getWidth(), yH2, Graphics.LEFT | Graphics.TOP );
			}
			
			if( GameData.onlineTable )
			{
				// Seconds left of the turn limit since the current player's turn began. A negative
				// value falls back to the full limit.
				int remaining = (Unit.timeLimit - (int) (System.currentTimeMillis() - Board.units[ GameData.currentPlayer ].turnStart)) / 1000;
				
				Image img = timerImage;
				int     ty  = screenHeight - img.getHeight() - 1;
				
				if( remaining < 0 || remaining > Unit.timeLimit )
					remaining = Unit.timeLimit / 1000;
				
				// Under 5 s the warning image shows on two of every three frames, so the timer
				// blinks.
				if( remaining < 5 && (GameData.frameCount % 3) != 0 )
					img = timerWarnImage;
					
				g.drawImage( img, 1, ty, Graphics.LEFT | Graphics.TOP );
				
				drawText( g, String.valueOf( remaining ), 1 + (img.getWidth()>>1), ty + ( ( img.getHeight() - fontHeight) >> 1 ), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
			}
		}
		else
		{
			String name = null;
			String stackText = null;

			// At an online table a waiting player shows text 19 and 20 instead of name and stack.
			if( GameData.onlineTable && TutorialScript.isWaiting( GameData.currentPlayer ) )
			{
				name = TextTable.text( 19 );
				stackText = TextTable.text( 20 );
			}
			else
			{
				name = GameMidlet.playerName;
				stackText = String.valueOf( Board.units[ GameData.currentPlayer ].stack );	
			}

			int textY = screenHeight - (footerHeight >> 1) - fontHeight - 2;

			drawText( g, name, xBody, textY, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
			drawText( g, stackText, xBody, textY + fontHeight + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );
		}

		int topBarX     = xPosFrame + frameWidth + 2;
		int barWidth    = topBarImage.getWidth();
		int barHeight   = topBarImage.getHeight();

		int bodyHeight = screenHeight - footerHeight;

		g.setColor( 0x447043 );
		g.fillRect( topBarX, bodyHeight, barWidth, barHeight );

		// The card badges are centred in the right bar area, shifted left by half a rank frame.
		int drawX = ( topBarX + ( barWidth >> 1 ) - ( cardWidth >> 1 ) - ( rankFrameWidth >> 1) - 1 );
		int drawY = ( bodyHeight + ( barHeight >> 1 ) - ( cardHeight >> 1 ) + 1 );

		// States 0 and 1 slide the badges down 4 px per frame while the player holds two or more.
		// Each frame past the small card height advances the state, so drawing switches to the
		// slots two frames later. State 2 slides them back up 4 px per frame to 0.
		if( barAnimState < 2 )
		{
			if( Session.playerCards[ GameData.currentPlayer ] != null )
			{
				if( Session.playerCards[ GameData.currentPlayer ][ 0 ] >= 1 )
				{
					g.drawImage( badgeImage, drawX, drawY + barAnimOffset
									, Graphics.LEFT | Graphics.TOP );
				}

				if( Session.playerCards[ GameData.currentPlayer ][ 0 ] >= 2 )
				{
					g.drawImage( badgeImage, drawX + rankFrameWidth + 2, drawY + barAnimOffset
									, Graphics.LEFT | Graphics.TOP );

					g.drawImage( statusImage, topBarX + (barWidth >> 1), screenHeight - statusImage.getHeight() + barAnimOffset
									, Graphics.HCENTER | Graphics.TOP );

					barAnimOffset += 4;

					if( barAnimOffset > smallCardImage.getHeight() )
					{
						barAnimState++;
					}
				}
			}
		}
		else
		{
			drawCard( g, drawX, drawY + barAnimOffset
					, Session.playerCards[ GameData.currentPlayer ][ 1 ], smallCardImage, 4 );
			drawCard( g, drawX + ((suitFrameWidth > rankFrameWidth)? suitFrameWidth: rankFrameWidth) + 1, drawY + barAnimOffset
					, Session.playerCards[ GameData.currentPlayer ][ 2 ], smallCardImage, 4 );

			barAnimOffset -= 4;

			if( barAnimOffset < 0 )
			{
				barAnimOffset  = 0;
			}
		}

		// The top bar image is drawn last, over the badges and cards.
		drawRegionImage( g, topBarImage, clipRect, screenWidth - topBarImage.getWidth(), screenHeight - footerHeight, topBarImage.getWidth(), footerHeight, 0, 0, 0 );
	}

	/**
	 * Card -1 draws nothing at all. The rank frame is 12 - rank and the suit frame equals the
	 * suit, 0 to 3. Suits 0 and 2 use redRankStrip, suits 1 and 3 use rankStrip. Mode 4 insets the
	 * rank by 2 px; mode 1 centres both rank and suit on the face; other modes centre only the
	 * rank.
	 */
	public static final void drawCard( Graphics g, int x, int y, int card, Image face, int mode )
	{
		if( card == -1 )
		{
			return;
		}

		// Rank 12 takes frame 0 and rank 0 frame 12.
		int  rankFrame  = ( 12 - Glyph.rank( card ) );
		int  suit       = Glyph.suit( card );
		Image stripImage = null;

		int faceWidth  = face.getWidth();

		g.drawImage( face, x, y, Graphics.LEFT | Graphics.TOP );

		switch( suit )
		{
			case 0:
			case 2:
				stripImage = redRankStrip;
				break;

			case 1:
			case 3:
				stripImage = rankStrip;
				break;
		}

		int destX;
		int destY;

		if( mode == 4 )
		{
			destX = x  + 2;
			destY = y + 2;
		}
		else
		{
			// The subtraction comes before the shift, so the rank is centred: a 12 px face and 8
			// px frame give an inset of 2.
			destX = x   + ( faceWidth - rankFrameWidth >> 1);
			destY = y + 3;
		}

		drawRegionImage( g, stripImage, clipRect, destX, destY, rankFrameWidth, rankFrameHeight, rankFrame * rankFrameWidth, 0, 0 );

		if( mode == 1 )
		{
			destX = x  + ( faceWidth - suitFrameWidth >> 1 );
		}

		// The suit overlaps the rank's last pixel row.
		drawRegionImage( g, suitStrip, clipRect, destX, (destY + rankFrameHeight) - 1, suitFrameWidth, suitFrameHeight, suit * suitFrameWidth, 0, 0 );
	}

	/**
	 * Draws the seat strip frame for the unit's facing, centred on its position.
	 */
	public static final void drawSeatFrame( Graphics g, Unit unit )
	{
		int branchX = unit.posX - (seatFrameWidth >> 1);
		int branchY = unit.posY - (seatFrameHeight >> 1);

		drawRegionImage( g, seatStripImage, clipRect, branchX, branchY, seatFrameWidth, seatFrameHeight, unit.facing * seatFrameWidth, 0, 0 );
	}

	/**
	 * Null and hidden units draw nothing, except a hidden unit at an online table before any move,
	 * while it waits for the next hand. The cursor on the unit picks sprite 1, state 2 picks sprite
	 * 2, and anything else sprite 0.
	 */
	public static final void drawUnitSprite( Graphics g, Unit unit )
	{
		if( unit == null )
		{
			return;
		}

		if( unit.hidden )
		{
			if( !GameData.onlineTable || (Board.moveCount != 0) || !TutorialScript.isWaiting( unit.unitId ) )
			{
				return;
			}
		}

		int branchEndY = 0;
		int branchEndX = 0;
		int leafCenterY = 0;
		int leafCenterX = 0;

		int spriteX = unit.posX - (seatSpriteWidth >> 1);
		int spriteY = unit.posY - (seatSpriteHeight >> 1);

		Image leafImage = null;

		if( isCursorAt( unit.unitId, unit.posX, unit.posY ) )
		{
			leafImage = unit.sprites[ 1 ];
		}
		else if( unit.state == 2 )
		{
			leafImage = unit.sprites[ 2 ];
		}
		else
		{
			leafImage = unit.sprites[ 0 ];
		}

		drawRegionImage( g, leafImage, clipRect, spriteX, spriteY, seatSpriteWidth, seatSpriteHeight, unit.facing * seatSpriteWidth, 0, 0 );

		// Per facing, the branch end is where card backs and chips sit, and the leaf centre is
		// where the dealer marker goes.
		switch( unit.facing )
		{
			case 0:
				branchEndX   = unit.posX - 2;
				branchEndY   = spriteY + seatSpriteHeight;
				leafCenterX = branchEndX - markerWidth - 1;
				leafCenterY = branchEndY;
				break;

			case 1:
				branchEndX   = spriteX - 5;
				branchEndY   = unit.posY - 3;
				leafCenterX = branchEndX - markerWidth - 1;
				leafCenterY = branchEndY;
				break;

			case 2:
				branchEndX   = unit.posX - 2;
				branchEndY   = spriteY - 7;
				leafCenterX = branchEndX + 5 + 2;
				leafCenterY = branchEndY - 2;
				break;

			case 3:
				branchEndX   = spriteX + seatSpriteHeight;
				branchEndY   = unit.posY - 3;
				leafCenterX = branchEndX + 5 + 2;
				leafCenterY = branchEndY;
				break;
		}

		if( Board.dealerSeat() == unit.unitId  )
		{
			g.drawImage( markerImage, leafCenterX, leafCenterY
						, Graphics.LEFT | Graphics.TOP );
		}

		// Up to the showdown, a held card shows as a 5 by 7 card back; the second is drawn 2 px up
		// and left of the first, on top of it.
		if( Board.holdsCards( unit.unitId )  && (Session.sessionState < 13) )
		{
			if( Session.playerCards[ unit.unitId ] != null )
			{
				if( Session.playerCards[ unit.unitId ][ 0 ] >= 1 )
				{
					g.setColor( 0xDCD4B7 );
					g.fillRect( branchEndX + 2, branchEndY + 2, 5, 7 );
					g.setColor( 0x6D0501 );
					g.fillRect( branchEndX + 2 + 1, branchEndY + 2 + 1, 3, 5 );
				}

				if( Session.playerCards[ unit.unitId ][ 0 ] >= 2 )
				{
					g.setColor( 0xDCD4B7 );
					g.fillRect( branchEndX, branchEndY, 5, 7 );
					g.setColor( 0x6D0501 );
					g.fillRect( branchEndX + 1, branchEndY + 1, 3, 5 );
				}
			}
		}


		// Chip positions change while painting, so chase speed is 8 px per axis per paint. Each
		// axis stops within 8 px of the HUD centre, and pointerMoving clears once a chip is
		// within 8 px on both axes.
		if( chaseMode )
		{
			if( unit.roundBet != 0  )
			{
				// Chips fly towards the centre of the slot area
				int ww = hudX + separatorWidth + (slotWidth >> 1);
				int hh = hudY + (slotHeight >> 1);

				int xx = Math.abs( unit.chipX - ww );
				int yy = Math.abs( unit.chipY - hh );
				
				final int MOVE_DELTA = 8;
				
				// A chip at x 100 with the centre at 70 moves to 92, 84 and 76, then stops 6 px
				// short.
				if( xx >= MOVE_DELTA )
				{
					if( unit.chipX > ww )
					{
						unit.chipX -= MOVE_DELTA;
					}

					if( unit.chipX < ww )
					{
						unit.chipX += MOVE_DELTA;
					}
				}

				if( yy >= MOVE_DELTA )
				{
					if( unit.chipY > hh )
					{
						unit.chipY -= MOVE_DELTA;
					}

					if( unit.chipY < hh )
					{
						unit.chipY += MOVE_DELTA;
					}
				}

				if( (xx < MOVE_DELTA) && (yy < MOVE_DELTA) )
				{
					pointerMoving = false;
				}

				g.drawImage( chipImage, unit.chipX, unit.chipY, Graphics.LEFT | Graphics.TOP );
			}
		}
		else
		{
			// Outside chase mode, the chip stays at the branch end for the unit's facing.
			if( unit.roundBet != 0 )
			{
				int imageWidth = chipImage.getWidth();

				switch( unit.facing )
				{
					case 0:
						unit.chipX = branchEndX + imageWidth;
						unit.chipY = branchEndY;
						break;

					case 1:
						unit.chipX = branchEndX;
						unit.chipY = branchEndY + 7 + 2;
						break;

					case 2:
						unit.chipX = branchEndX - imageWidth - 2;
						unit.chipY = branchEndY;
						break;

					case 3:
						unit.chipX = branchEndX;
						unit.chipY = branchEndY - imageWidth - 2;
						break;
				}

				g.drawImage( chipImage, unit.chipX, unit.chipY, Graphics.LEFT | Graphics.TOP );
			}
		}
	}

	/**
	 * True only in session states 6, 8, 10 and 12.
	 */
	public static final boolean isBettingRound()
	{
		if( Session.sessionState != 6 && Session.sessionState != 8
			&& Session.sessionState != 10 && Session.sessionState != 12 )
		{
			return false;
		}

		return true;
	}

	/**
	 * Draws a unit's label box and, when relevant, its info boxes and cards, placed by seat around
	 * the board.
	 */
	public static final void drawUnitLabel( Graphics g, Unit unit )
	{
		if( unit.noLabel || unit.hidden )
		{
			return;
		}

		// While the player is selected on their turn, other units in state 2 show no label.
		if( (unit.state == 2) &&
				(unit.unitId != GameData.currentPlayer) && (Board.selectedUnit == GameData.currentPlayer) )
		{
			return;
		}

		String texts = Board.unitName( unit.unitId );

		int leftX = unit.posX - (seatSpriteWidth >> 1);

		int slotLeftX = 0;
		int slotTopY = 0;

		// Seats 0, 4 and the ones along the top or bottom anchor their boxes to the left side,
		// right side, top edge or above the footer; the right side follows camera mode 3.
		switch( unit.unitId )
		{
			case 0:
				slotLeftX = 0;
				slotTopY = unit.posY - (popupY >> 1);
				break;

			case 1:
				slotLeftX = Math.max( 0, leftX - popupX );
				slotTopY = 0;
				break;

			case 2:
				slotLeftX = unit.posX - (popupX >> 1) - leftCapSmall.getWidth();
				slotTopY = 0;
				break;

			case 3:
				slotLeftX = getCameraX( 3 ) + screenWidth - popupX - (leftCapSmall.getWidth() << 1);
				slotTopY = 0;
				break;

			case 4:
				slotLeftX = getCameraX( 3 ) + screenWidth - popupX - (leftCapSmall.getWidth() << 1);
				slotTopY = unit.posY - (popupY >> 1);
				break;

			case 5:
				slotLeftX = getCameraX( 3 ) + screenWidth - popupX - (leftCapSmall.getWidth() << 1);
				slotTopY = screenHeight - footerHeight - leftCapSmall.getHeight() - popupY - 2;
				break;

			case 6:
				slotLeftX = unit.posX - (popupX >> 1) - leftCapSmall.getWidth();
				slotTopY = screenHeight - footerHeight - leftCapSmall.getHeight() - popupY - 2;
				break;

			case 7:
				slotLeftX = Math.max( 0, leftX - popupX );
				slotTopY = screenHeight - footerHeight - leftCapSmall.getHeight() - popupY - 2;
				break;
		}

		int topBarY = slotTopY + leftCapSmall.getHeight();

		int itemX = 0; 
		
		// Cards go to the right of the box for the left seats 7, 0 and 1, to the left edge for the
		// right seats 3, 4 and 5, and centred for seats 2 and 6.
		if( (unit.unitId == 7) || (unit.unitId == 0) || (unit.unitId == 1) )
		{
			itemX = slotLeftX + popupX - cardWidth
					- (rightCapSmall.getWidth() << 1);
		}
		else if( (unit.unitId == 3) || (unit.unitId == 4) || (unit.unitId == 5) )
		{
			itemX = slotLeftX + leftCapSmall.getWidth();
		}
		else
		{
			itemX = slotLeftX + (popupX >> 1) - cardWidth
					+ rightCapSmall.getWidth();
		}

		String label    = null;
		String info = null;

		int nameInfo        = -1;
		boolean showInfo = false;

		showInfo = !Session.hideHud && isBettingRound();
								
		// After the first turn from state 13 on, the label is the formatted cards of a unit still
		// holding them.
		if( (Session.sessionState >= 13) && (Board.turnCount > 1)   )
		{
			if( Board.holdsCards( unit.unitId ) )
			{
				label = Formatter.format( Session.playerCards[ unit.unitId ] );
			}

			showInfo = false;
		}
		else
		{

			// With one player left, a unit holding cards shows text 140.
			if( Board.getPlayerCount()  == 1 && Board.holdsCards( unit.unitId ) )
			{
				label = TextTable.text( 140 );
			}
			else
			{
				nameInfo = unit.state;
				info  = unit.getName( true );

				// States 3 and 4 show the name with the amount. State 2, an action within 3 s, or
				// no chips bet show the name; otherwise the chips bet show.
				if( nameInfo != -1  )
				{
					if( (nameInfo != 3) && (nameInfo != 4) )
					{
						if( (nameInfo == 2) || ( (System.currentTimeMillis() - unit.actionTime) < 3000L) )
						{
							label = info;
						}
						else
						{
							if( unit.roundBet == 0 )
							{
								label = info;
							}
							else
							{
								label = String.valueOf( unit.roundBet );
							}
						}
					}
					else
					{
					label = info + " " + unit.amount;
					}
				}
			}

			if( unit.noLabel )
			{
				label = null;
			}
		}

		// The boxes are offset by one cap width so the left cap stays inside the box anchor.
		int delta = leftCapSmall.getWidth();

		if( label != null )
		{
			// The box opens at 150 px/s from the last action, up to popupX, so 200 ms gives 30 px.
			// Without an action time it opens fully at once.
			if( unit.labelAnim < popupX )
			{
				if( unit.actionTime != 0L )
				{
					unit.labelAnim = (int) ((System.currentTimeMillis() - unit.actionTime) * 150L) / 1000;
				}
				else
				{
					unit.labelAnim = popupX;
				}

				unit.labelAnim = Math.min( unit.labelAnim, popupX );
			}
			drawLabelBox( g, slotLeftX + (popupX >> 1) + delta, slotTopY, unit.labelAnim, label );
		}

		// On the player's turn, the name and then the info (state 5) or the stack are stacked
		// below the label, each overlapping the one above by 1 px.
		if( (Board.selectedUnit == GameData.currentPlayer) && showInfo )
		{
			drawLabelBox( g, slotLeftX + (popupX >> 1) + delta
					, slotTopY + leftCapSmall.getHeight() - 1, 
					 popupX, texts );
					 
			if( nameInfo == 5 )
			{
				drawLabelBox( g, slotLeftX + (popupX >> 1) + delta
						, slotTopY + (leftCapSmall.getHeight() - 1) * 2, 
						popupX, info );
			}
			else
			{
				drawLabelBox( g, slotLeftX + (popupX >> 1) + delta
						, slotTopY + (leftCapSmall.getHeight() - 1) * 2, 
						popupX, String.valueOf( unit.stack ) );
			}
		}

		// At the showdown or with the HUD hidden, the unit's cards are shown with their highlight
		// and nothing else follows.
		if( ((Session.sessionState >= 13) && (Board.turnCount > 1))
			|| Session.hideHud )
		{
			drawUnitHighlight( g, unit, itemX, topBarY );
			return;
		}

		// The current player's cards appear by their label when another unit is selected, once
		// past session state 3.
		if( (unit.unitId == GameData.currentPlayer)
				&& (Board.selectedUnit != GameData.currentPlayer) )
		{
			if( Session.sessionState > 3 )
			{
				drawUnitHighlight( g, Board.units[ GameData.currentPlayer ], itemX, topBarY );
			}
		}
	}

	/**
	 * Draws a black box boxWidth wide centred on midX with the text clipped to it, caps outside
	 * both ends and gold top and bottom lines; null text draws nothing.
	 */
	public static final void drawLabelBox( Graphics g, int midX, int y, int boxWidth, String text )
	{
		if( text != null )
		{
			int capHeight = leftCapSmall.getHeight();
			int capWidth  = leftCapSmall.getWidth();

			g.setColor( 0 );
			g.fillRect( midX - (boxWidth >> 1), y, boxWidth, capHeight );

			g.setClip( midX - (boxWidth >> 1), y, boxWidth, capHeight );

			drawText( g, text, midX, (y + ((capHeight - customFont.lineHeight) >> 1)
				), Graphics.HCENTER | Graphics.TOP, 0xFFFFFF );

			// The clip returns to clipRect before the caps, which lie outside the box.
			g.setClip( clipRect[ 0 ][ 0 ], clipRect[ 0 ][ 1 ], clipRect[ 1 ][ 0 ], clipRect[ 1 ][ 1 ] );

			g.drawImage( leftCapSmall, midX - (boxWidth >> 1) - capWidth, y, Graphics.LEFT | Graphics.TOP );
			g.drawImage( rightCapSmall, midX + (boxWidth >> 1), y, Graphics.LEFT | Graphics.TOP );

			g.setColor( 0xDBA303 );
			g.fillRect( midX - (boxWidth >> 1), y, boxWidth, 1 );
			g.fillRect( midX - (boxWidth >> 1), y + capHeight - 1, boxWidth, 1 );
		}
	}

	/**
	 * chaseMode is always set; pointerMoving stays true only while some unit has chips bet.
	 */
	public static final void updateMarkerFlags()
	{
		pointerMoving = true;
		chaseMode      = pointerMoving;

		int count = 0;

		for( int i = 0; i < 8; i++ )
		{
			if( Board.units[ i ].roundBet != 0 )
			{
				count++;
			}
		}

		pointerMoving = count != 0;
	}

	/**
	 * Nothing shows when the pot is 0 or less. The box is five card widths wide.
	 */
	public static final void    drawPotCounter( Graphics g, int x, int y )
	{
		int pot = Board.getPot();

		if( pot <= 0 )
		{
			return;
		}

		// The box is five card widths, 60 px for 12 px cards, with the label on the left and the
		// pot on the right.
		int totalWidth = (cardWidth << 2) + cardWidth;
		int totalHeight = fontHeight + 2;

		g.setColor( 0xFFFFFF );
		g.fillRect( x, y, totalWidth, totalHeight );

		g.setColor( 0x9A0602 );
		g.fillRect( x + 1, y + 1, totalWidth - 2, totalHeight - 2 );

		drawText( g, TextTable.text( 174 ), x + 3, y + 1, Graphics.LEFT | Graphics.TOP, 0xFFFFFF );
		drawText( g, String.valueOf( pot ), x + totalWidth - 3, y + 1, Graphics.RIGHT | Graphics.TOP, 0xFFFFFF );
	}

	/**
	 * Moves scrollOffset 10 px per call towards the camera mode's target, snapping when closer
	 * than 10: from 0 to 73 it goes 10, 20 up to 70, then 73.
	 */
	public static final void    updateScrollOffset()
	{
		if( (cameraMode == 2) || (cameraMode == 6) )
		{
			return;
		}

		int destOffset = getCameraX( cameraMode );

		if( scrollOffset == destOffset )
		{
			return;
		}

		if( Math.abs( destOffset - scrollOffset ) < 10 )
		{
			scrollOffset = destOffset;
		}
		else if( scrollOffset < destOffset )
		{
			scrollOffset += 10;
		}
		else if( scrollOffset > destOffset )
		{
			scrollOffset -= 10;
		}
	}


	/**
	 * Modes 3 to 5 return an offset equal, within a pixel, to the x of the first board card in
	 * drawMap, so scrolling there puts the cards at the screen's left edge; every other mode
	 * returns 0.
	 */
	public static final int     getCameraX( int member )
	{
		int dest = 0;

		if( (member > 1) && (member != 7) )
		{
			if( (member >= 3) && (member <= 5) )
			{
				// With hudX 107, separator 8, slot 60 and card 12: 107 + 8 + (30 - (6 + 24)) =
				// 115.
				dest = hudX + separatorWidth
						+ ((slotWidth >> 1) - ((cardWidth >> 1) + (cardWidth << 1)));
			}
		}
		else
		{
			dest = 0;
		}

		return dest;
	}
	
	/**
	 * The font must not be null; its line height becomes fontHeight, and drawing switches to the
	 * custom font.
	 */
	public static final void    setFont( BitmapFont font )
	{
		useCustomFont  = true;
		customFont     = font;
		fontHeight     = customFont.lineHeight;
	}

	/**
	 * The custom font path ignores color; it is only used by the system font path, which applies
	 * when useCustomFont is false.
	 */
	public static final void    drawText( Graphics g, String text, int x, int y, int align, int color )
	{
		// Custom font path
		if( useCustomFont )
		{
			customFont.drawText( g, text, x, y, align );
			return;
		}

		// System font fallback
		g.setFont( GameScreen.systemFont );
		g.setColor( color );
		g.drawString( text, x, y, align );
	}
}
