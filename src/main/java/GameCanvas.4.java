import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public static int[] indexOrder={0,2,1,3,5,4,7,6};
	public static InputStream resourceStream;
	public static short[][] charIndex;
	public static short[][] charWidths;
	public static byte[][] imageData;
	public static Animation[] sprites=null;
	public static TextPainter loader=new TextPainter(null);
	public static Image[][] frameImages=null;
	public static int[] colorBuffer=null;
	public static int[] buffer=null;
	public static Image[] tileImages=null;
	public static Image[] altTileImages=null;
	public static byte[][] tileData=null;
	public static int[][] levelData=null;
	public static Graphics graphics2=null;
	public static int counter=0;
	public static boolean animate=true;
	public static int cameraY=0;
	public static int roundStep=0;
	public static int counter2=0;
	public static TextPainter font=new TextPainter(null);
	public static int fade=0;
	public static byte playerState=0;
	public static int stageCounter=0;
	public static int roundCounter=0;
	public static int levelCounter=0;
	public static byte strikeCount=0;
	public static int cameraY2=0;
	public static short musicVolume2=0;
	public static byte[] charBuffer=new byte[4];
	public static int mapWidth=0;
	public static byte difficulty=2;
	public static int extraCounter=0;
	public static int[][] itemPositions=null;
	public static byte[][] frameData=null;
	public static byte[] collisionMask=null;
	public static byte[] itemDelays=null;
	public static byte animationPhase=0;
	public static int activeIndex=-1;
	public static int[] bonusValues=new int[7];
	public static byte levelIndex=0;
	public static byte maxLevel=0;
	public static short[][] blockData=null;
	public static int commandIndex;
	public static int levelPixelWidth;
	public static byte exitFlag=0;
	public static Actor player=null;
	public static short targetX=0;
	public static short targetY=0;
	public static Actor[] enemies=null;
	public static Actor[] bullets=null;
	public static Actor[] particles=null;
	public static Actor[] coins=null;
	public static Actor[] bombs=null;
	public static Actor[] pickups=null;
	public static Actor[] decor=null;
	public static Actor[] activeEntities=null;
	public static byte[][] scriptBytes=null;
	public static short[][][] levelFrames=null;
	public static short[] cachedRects=null;
	public static byte[] fileBytes=null;
	public static Actor[] groupOwners=null;
	public static Image[][] cachedSprites=null;
	public static Animation[] cachedAnimations=null;
	public static Image[] cachedTilesets=null;
	public static Image[] cachedTilemaps=null;
	public static byte[][] animTable=null;
	public static int[][] activeLevel=null;
	public static short[][][] cachedScripts=null;
	public static byte[][] cachedScriptBytes=null;
	public static byte[] keyCodes;
	public static byte gameState;
			
//	Creates a sprite from the cached data at the given animation index.
	public static final Actor createSprite(final int animIndex){
		if(animIndex==-1)return null;
		Actor actor=recycleSprite(5);
		if(actor==null)return null;
		actor.setup(animIndex,0,0,blockData[animIndex][4],true);
		actor.flags|=0x80000000;
		actor.active=true;
		return actor;
	}

//	Ends the current level and moves on to the next one. On odd levels the
//	actors without flag 0x2000 are counted into bonusValues[5].
	public static final void nextRound(){
		if((levelIndex&1)==0)
			gameState=43;
		else{
			gameState=45;
			Actor head=recycleSprite(0);
			for(Actor actor=head.next;actor!=null;actor=actor.next)
				if((actor.flags&0x2000)==0)bonusValues[5]++;
		}
		fade=0;
		levelIndex++;
		levelPixelWidth=0;
		roundStep=1;
		commandIndex=0;
		cameraY=0;
		if(levelIndex>maxLevel)maxLevel=levelIndex;
	}
	
//	Moves and draws the flying time bonuses, then redraws the parts
//	of the heads-up display flagged in fade.
	public static final void drawFrame(){
		int i=0;
		int j=0;
		graphics2.setClip(0,14,176,176);
		for(i=0;i<animationPhase;i++){
			if(itemDelays[i]>=0){
				itemDelays[i]--;
				graphics2.drawImage(frameImages[58][0],itemPositions[i][0],itemPositions[i][1],20);
			}else{
				if(itemPositions[i][0]<144)
					itemPositions[i][0]+=frameData[i][0];
				if(itemPositions[i][1]>14)
					itemPositions[i][1]+=frameData[i][1];
				graphics2.drawImage(frameImages[54+collisionMask[i]][0],itemPositions[i][0],itemPositions[i][1],20);
				// The item is collected only once both coordinates have arrived; each axis stops
				// moving on its own when it reaches its limit, so the two may arrive on different
				// frames.
				if(itemPositions[i][0]>=144&&itemPositions[i][1]<=14){
					bonusValues[4]+=collisionMask[i]+2;
					addTime(collisionMask[i]+2);
					// the item reached the timer: shift the remaining ones down
					if(i<--animationPhase){
						for(j=i;j<animationPhase;j++){
							itemPositions[j][0]=itemPositions[j+1][0];
							itemPositions[j][1]=itemPositions[j+1][1];
							frameData[j][0]=frameData[j+1][0];
							frameData[j][1]=frameData[j+1][1];
							collisionMask[j]=collisionMask[j+1];
							itemDelays[j]=itemDelays[j+1];
						}
						i--;
					}
				}
			}
		}
		// The timer counts sixteenths of a second, so the display only needs redrawing when a
		// whole second is reached.
		if(cameraY2%16==0)fade|=0x0004;
		// When the message countdown passes from 0 to -1, fade is set to 0xFF so the whole display
		// is redrawn and the message is cleared.
		if(musicVolume2>=0){musicVolume2--;fade|=0x0008;if(musicVolume2==-1)fade=0xFF;}
		if(difficulty<0)fade|=0x0002;
		if((fade&0xFF)!=0){
			graphics2.setClip(0,0,176,220);
				// Bit 0x0100 marks a red flash from a warning message; the top and bottom bars are
				// painted red while it is set.
				if((fade&0x0100)==0x0100){
					graphics2.setColor(0xFF0000);
					graphics2.fillRect(0,0,176,14);
					graphics2.fillRect(0,178+12,176,50);
				}
				if((fade&0xFF)==0xFF){
					if((fade&0x0100)==0x0100){
						graphics2.setColor(0xFF0000);
					}else{
						graphics2.setColor(0x000000);
					}
					graphics2.fillRect(0,0,176,14);
					graphics2.fillRect(0,178+12,176,50);
				}
				if((fade&0x8)!=0)
					drawMessage();	
				if((fade&0xFF)==0xFF){
	loader.animation=sprites[31];
	loader.paintFrame(2);
	loader.paintAt(169,219);
	loader.animation=sprites[1];
	loader.paintFrame(8);
				}
				if((fade&0x2)!=0)
					drawHeatBar();
				if((fade&0x1)!=0){
					if((fade&0x0100)==0x0100){
						graphics2.setColor(0xFF0000);
					}else{
						graphics2.setColor(0x000000);
					}
					graphics2.fillRect(44,-1,36+20+34,14+1);
					font.animation=sprites[0];
					drawNumber(mapWidth,0,44,-1,Graphics.TOP|Graphics.LEFT);
				}
				if((fade&0x4)!=0){
					if((fade&0x0100)==0x0100){
						graphics2.setColor(0xFF0000);
					}else{
						graphics2.setColor(0x000000);
					}
					graphics2.fillRect(180-52,-1,36+4,12);
						i=cameraY2/16;
						// Builds the three digits of the remaining seconds followed by 's' as
						// ASCII bytes; 125 seconds gives "125s". Seconds above 999 lose their
						// leading digit.
						charBuffer[0]=(byte)((i/100)%10+48);
						charBuffer[1]=(byte)((i/10)%10+48);
						charBuffer[2]=(byte)(i%10+48);
						charBuffer[3]=115;
						// The low-time warning is raised only once per run of low time, because
						// activeIndex stays 33 while that warning is showing.
						if(i<=10&&activeIndex!=33){
							showMessage(33);
						}
						font.animation=sprites[0];
						drawTextBytes(charBuffer,0,180-13,-1,Graphics.TOP|Graphics.RIGHT);
				}
				if((fade&0x10)!=0){
					if((fade&0x0100)==0x0100){
						graphics2.setColor(0xFF0000);
					}else{
						graphics2.setColor(0x000000);
					}
					graphics2.fillRect(-2,0,36,14);
					loader.animation=sprites[31];
					loader.paintFrame(0);
					for(i=0;i<strikeCount;i++)
						loader.paintAt(4+i*12,5);
					loader.animation=sprites[1];
					loader.paintFrame(8);
				}
			// Resetting fade here means the redraw flags only last one frame; callers set them
			// again whenever something changes.
			fade=0;
		}
	}
	
//	adds the given value to the score and marks the score for redraw.
	public static final void addPendingBonus(int value){
		mapWidth+=value;
		fade|=0x0001;
	}
	
//	increases the strike count up to three and marks it for redraw.
	public static final void addStrike(){
		strikeCount++;
		// The strike count is capped at three; a further strike does not mark the display for
		// redraw.
		if(strikeCount>3){
			strikeCount=3;
			return;
		}
		fade|=0x0010;
	}
	
//	increases the heat level, saturating at 25.
	public static final void increaseHeat(){
		// Heat below zero is treated as zero before a gain, so recovering from a negative value
		// always lands on 2.
		if(difficulty<0)difficulty=0;
		difficulty+=2;
		if(difficulty>25)
			difficulty=25;
		fade|=0x0002;
		if(updateHeatBand())
			showMessage(29);
	}
	
//	recomputes the band of the heat level; returns true when it changed.
	public static final boolean updateHeatBand(){
		// exitFlag holds the heat band 0..5; the thresholds must match those in decreaseHeat and
		// the band widths in drawHeatBar.
		byte previousBand=exitFlag;
		if(difficulty<4)
			exitFlag=0;
		else if(difficulty<7)
			exitFlag=1;
		else if(difficulty<11)
			exitFlag=2;
		else if(difficulty<15)
			exitFlag=3;
		else if(difficulty<20)
			exitFlag=4;
		else
			exitFlag=5;
		if(previousBand!=exitFlag)
			return true;
		else
			return false;
	}
	
//	decreases the heat level; going below -6 ends the game.
	public static final void decreaseHeat(){
		difficulty--;
		// The heat runs from -6 up to 25; dropping below -6 moves to state 39 and leaves the
		// display unchanged.
		if(difficulty<-6){
			gameState=39;
			return;
		}
		fade|=0x0002;
		// These are the values just below each band threshold in updateHeatBand, so the band goes
		// down by one exactly when the heat crosses a boundary.
		if(difficulty==3||difficulty==6||difficulty==10||difficulty==14||difficulty==19){
			exitFlag--;
			showMessage(30);
		}
	}
	
//	Draws the heat gauge: six coloured bands filled up to the heat level.
//	Below zero the empty cells blink yellow.
	public static final void drawHeatBar(){
		int width=0;
		int color=0x000000;
		graphics2.setColor(0x000000);
		graphics2.fillRect(3,193,58,6);
		graphics2.setColor(0xA0A0A0);
		graphics2.drawRect(3,193,58,6);
		int offset=0;
		for(int i=0;i<6;i++){
			switch(i){
				case 0:
					color=0xFFFFFF;
					width=3;
					break;
				case 1:
					color=0xFFF5A7;
					width=3;
					break;
				case 2:
					color=0xFFED64;
					width=4;
					break;
				case 3:
					color=0xFFB60D;
					width=4;
					break;
				case 4:
					color=0xF8893F;
					width=5;
					break;
				case 5:
					color=0xFF0000;
					width=6;
					break;
				default:
					break;
			}
			// difficulty+6 maps the range -6..0 onto the six bands, so cells drawn in grey, or
			// blinking below zero, show how much room is left before the game ends.
			if(i<difficulty+6){
				if(difficulty<0){
					if((cameraY2&0x0004)!=0)
						graphics2.setColor(0xFFFF00);
					else
						graphics2.setColor(0x000000);					
				}else{
					graphics2.setColor(0x505050);
				}
				// Each heat unit is 2 pixels wide and every band adds 1 pixel of spacing (the +i),
				// so the band widths 3,3,4,4,5,6 add up to 25 units, the heat maximum.
				graphics2.fillRect(offset*2+2+i+3,195,width*2,3);
			}
			graphics2.setColor(color);				
			for(int k=offset;(k<difficulty)&&(k<offset+width);k++)
				graphics2.fillRect(k*2+2+i+3,195,2,3);
			offset+=width;
		}
	}
	
//	increases the remaining time by the specified amount, updating
//	the internal timer and refreshing the timer display.
	public static final void addTime(final int time){
		cameraY2+=time*16;
		fade|=0x0004;
	}
	
//	decreases the remaining time by the given amount, clamping
//	the timer to zero to avoid negative values.
	public static final void subtractTime(final int time){
		cameraY2=cameraY2-time*16;
		if(cameraY2<0)cameraY2=0;
		fade|=0x0004;
	}
	
//	spawns a time bonus flying from the given coordinates towards the timer.
//	At most six are active; the start position is clamped to the screen.
	public static final void addItem(final byte type,int x,int y){
		if(animationPhase<6){
			// Clamping keeps the start inside the area the bonus is drawn in and below the corner
			// where it is collected.
			itemPositions[animationPhase][0]=x<114?x:114;
			itemPositions[animationPhase][1]=y<178?y:178;
			// Per-frame step towards the timer corner (144,14). For x=30: (144-30)/29+2 = 5. The
			// constant +2 and -2 keep the item moving even when it starts close to the target.
			frameData[animationPhase][0]=(byte)((144-itemPositions[animationPhase][0])/29+2);
			// The y step is negative so the item climbs; for y=178: (14-178)/36-2 = -6, since Java
			// division truncates towards zero.
			frameData[animationPhase][1]=(byte)((14-itemPositions[animationPhase][1])/36-2);
			collisionMask[animationPhase]=type;
			// The item is drawn in place with frame 58 for 9 frames (8 down to 0) before it starts
			// to fly.
			itemDelays[animationPhase]=8;
			animationPhase++;
		}
	}
	
//	show a message at the bottom of the screen.
	public static final void showMessage(final int id){
		activeIndex=id;
		musicVolume2=8;
		fade|=0x0008;
		if((fade&0x0100)==0x0100){
			fade&=0x00FF;
			fade|=0xFF;
		}
	}
	
//	draw message.
	public static final void drawMessage(){
		fade&=0x00FF;
		if(musicVolume2<0)activeIndex=-1;
		if(activeIndex>=0){
			if((musicVolume2&0x0002)==0x0002){
				switch(activeIndex){
					case 25:case 33:
						graphics2.setColor(0xFF0000);
						fade|=0x0100;
						break;
					case 26:
						graphics2.setColor(0xA5A4A3);
						break;
					case 27:
						graphics2.setColor(0x0021FF);
						break;
					case 28:
						graphics2.setColor(0xFF007D);
						break;
					case 29:
						graphics2.setColor(0xBD03BD);
						break;
					case 30:
						graphics2.setColor(0xFF0000);
						break;
					case 31:case 32:case 34:
						graphics2.setColor(0xFAFA00);
						break;
					case 35:
						graphics2.setColor(0xFAD500);
						break;
					case 36:
						graphics2.setColor(0xFAAF00);
						break;
					case 37:
						graphics2.setColor(0xFA8600);
						break;
					case 38:
						graphics2.setColor(0xFA6400);
						break;
					default:
						break;
				}
			}else{
				graphics2.setColor(0x000000);
			}
			if(activeIndex==25||activeIndex==33){
				fade|=0xFF;	
				graphics2.fillRect(0,0,176,14);
				graphics2.fillRect(0,190,176,30);
			}
			graphics2.fillRect(8,202,176-2*8,12);
			font.animation=sprites[0];
			drawTextBytes(imageData[activeIndex],0,88,206,Graphics.HCENTER|Graphics.VCENTER);	
		}else{
			graphics2.setColor(0x000000);
			graphics2.fillRect(8,202,176-2*8,12);
		}
	}
	
//	draws an animated dotted line from the player towards the target point.
	public static final void drawRing(){
		int i=0;
		// Positions are 8-bit fixed point; because + binds tighter than <<, the sum of posX and
		// subPos is shifted, not only subPos.
		int temp=player.posX+player.subPos[0]<<8;
		int tempY=player.posY+player.subPos[1]<<8;
		int steps=atan2Angle((targetX<<8)-temp,(targetY<<8)-tempY);
		// Each of the 11 dots sits 16 pixels further along the aim direction (4096>>8 = 16 in
		// fixed point).
		int deltaX=sinOf(steps)*4096>>8;
		int deltaY=cosOf(steps)*4096>>8;
		for(i=0;i<11;i++){
			temp+=deltaX;
			tempY+=deltaY;
			int w;
			int h;
			// playerState moves a three-dot highlight along the line; the offsets of -3 and -2
			// centre the bigger dots on the path.
			if(i==playerState||i==playerState+2){
				graphics2.setColor(0xFF67FF);
				w=3;
				h=3;
				// These offsets are subtracted from the running position, so every dot after a
				// highlighted one is drawn slightly up and to the left.
				temp-=3;
				tempY-=3;
			}else if(i==playerState+1){
				graphics2.setColor(0xFFFFFF);
				w=4;
				h=4;
				temp-=2;
				tempY-=2;
			}else{
				graphics2.setColor(0x921AA6);
				w=2;
				h=2;
			}
			graphics2.fillRect(temp>>8,tempY>>8,w,h);
		}
		graphics2.setColor(0x000000);
		if(animate){
			playerState++;
			if(playerState==11)playerState=0;
		}		
	}
	
//	records a key press; keys still held are marked as released (negative).
	public final void keyPressed(final int keyCode){
		final byte button=keyToButton(keyCode);
		// A key that is already held is ignored, so repeat events do not increase its press count.
		if(keyCodes[button]>0)return;
		byte previous=keyCodes[button];
		for(byte b=0;b<10;b++){
			// Pressing a new key marks every other held key as released by making its count
			// negative.
			if(keyCodes[b]>0)keyCodes[b]*=-1;
		}
		keyCodes[button]=previous;
		if(keyCodes[button]<0)keyCodes[button]=0;
		// The count stops at 126, so it stays within byte range.
		if(keyCodes[button]<126)keyCodes[button]++;
	}
	
//	get repeated key.
	public final void keyRepeated(final int keyCode){keyPressed(keyCode);}
	
//	get released key.
	public final void keyReleased(final int keyCode){
		final byte button=keyToButton(keyCode);
		if(keyCodes[button]>0)keyCodes[button]*=-1;
	}
	
//	maps a key code to its slot in keyCodes.
	private byte keyToButton(final int keyCode){
		// In state 33, keys 7 and 9 map to slot 0, which takes them out of their usual diagonal
		// use.
		if((keyCode==KEY_NUM7||keyCode==KEY_NUM9)&&gameState==33)
			return 0;
		switch(keyCode){
			case -7:return 8;
			case -6:return 9;
			case KEY_POUND:return 0;
			case KEY_STAR:return 0;
			case KEY_NUM0:return 0;
			case KEY_NUM1:return 2;
			case KEY_NUM2:return 6;
			case KEY_NUM3:return 3;
			case KEY_NUM4:return 5;
			case KEY_NUM5:return 1;
			case KEY_NUM6:return 4;
			case KEY_NUM7:return 3;
			case KEY_NUM8:return 7;
			case KEY_NUM9:return 2;
			default:
				switch(getGameAction(keyCode)){
					case UP:return 6;
					case LEFT:return 5;
					case RIGHT:return 4;
					case DOWN:return 7;
					case FIRE:return 1;
					default:return 0;
				}
		}
	}
	
//	clear pressed keys.
	public static final void clearKeys(){
		int i;
		for(i=0;i<10;i++)keyCodes[i]=0;
	}
	
//	Reads the character index tables of the two fonts from FONT.pak.
	public static final void loadFont(){
		int i,j;
		short charCount;
		charIndex=new short[2][];
		charWidths=new short[2][3];
		openArchive("/FONT.pak");
		seekEntry(0);
		try{
			for(i=0;i<2;i++){
				// All values in FONT.pak are 16-bit little-endian.
				charCount=(short)(resourceStream.read()&0xFF|(resourceStream.read()&0xFF)<<8);
				charIndex[i]=new short[(resourceStream.read()&0xFF|(resourceStream.read()&0xFF)<<8)+1];
				for(j=0;j<3;j++)
					charWidths[i][j]=(short)(resourceStream.read()&0xFF|(resourceStream.read()&0xFF)<<8);
				// -1 marks a code with no glyph; codes present in the file are mapped to their
				// glyph order.
				for(j=0;j<charIndex[i].length;j++)charIndex[i][j]=-1;
				for(j=0;j<charCount;j++)charIndex[i][resourceStream.read()&0xFF|(resourceStream.read()&0xFF)<<8]=(short)j;
			}
		}catch(Exception e){}
	}
	
//	load stage.
	public static final void loadStage(final int num){
		int i,j;
		switch(num){
			case 0:
				font.mode=1;
				buildTextImage("+2 s",54);
				buildTextImage("+3 s",55);
				buildTextImage("+4 s",56);
				buildTextImage("+5 s",57);
				buildTextImage(new String(imageData[24]),58);
				font.mode=0;
				itemPositions=new int[6][2];
				frameData=new byte[6][2];
				collisionMask=new byte[6];
				itemDelays=new byte[6];
				frameImages[0][1]=null;
				frameImages[40][0]=null;
				frameImages[41][0]=null;
				frameImages[42][0]=null;
				frameImages[43][0]=null;
				// Dropping these images and the loader's references before System.gc() allows them
				// to be freed before the level allocates its own resources.
				for(i=0;i<1;i++)frameImages[26][i]=null;
				if(sprites[26]!=null)sprites[26].reset();				
				loader.animation=null;
				loader.textLines=null;
				System.gc();
				break;
			case 1:
				activeLevel=levelData;
				loadLevel();
				break;
			case 2:
				if(activeEntities==null){
					activeEntities=new Actor[14];
				}
				
				if(decor==null){
					decor=new Actor[10];
				}
				// The pools are allocated only once and reused on later stages; each actor is
				// marked unused and registered again under its group number.
				for(i=0;i<10;i++){
					if(decor[i]==null)
						decor[i]=new Actor(5);
					decor[i].inUse=false;
					addSprite(12,decor[i]);
				}
				if(enemies==null){
					enemies=new Actor[2*9];
				}
				for(i=0;i<18;i++){
					if(enemies[i]==null){
						enemies[i]=new Actor(7);
					}
					enemies[i].inUse=false;
					addSprite(7,enemies[i]);
				}				
				
				if(bullets==null){
					bullets=new Actor[12];
				}
				for(i=0;i<12;i++){
					if(bullets[i]==null){
						bullets[i]=new Actor(5);
					}
					bullets[i].inUse=false;
					addSprite(8,bullets[i]);
				}
				
				if(particles==null){
					particles=new Actor[50-10];
				}
				for(i=0;i<40;i++){
					if(particles[i]==null){
						particles[i]=new Actor(5);
					}
					particles[i].inUse=false;
					addSprite(9,particles[i]);
				}
								
				if(coins==null){
					coins=new Actor[16];
				}
				for(i=0;i<16;i++){
					if(coins[i]==null){
						coins[i]=new Actor(2);
					}
					coins[i].inUse=false;
					addSprite(10,coins[i]);
				}
				
				if(bombs==null){
					bombs=new Actor[6];
				}
				for(i=0;i<6;i++){
					if(bombs[i]==null){
						bombs[i]=new Actor(2);
					}
					bombs[i].inUse=false;
					addSprite(11,bombs[i]);
				}
				
				if(pickups==null){
					pickups=new Actor[10];
				}
				for(i=0;i<10;i++){
					if(pickups[i]==null){
						pickups[i]=new Actor(15);
					}
					pickups[i].inUse=false;
					addSprite(13,pickups[i]);
				}
				// keep the previous resources cached and allocate fresh tables
				j=levelData.length;
				cachedTilesets=tileImages;
				tileImages=new Image[j];
				cachedTilemaps=altTileImages;
				altTileImages=new Image[j];
				animTable=tileData;
				tileData=new byte[j][];
				cachedSprites=frameImages;
				frameImages=new Image[59][];
				frameImages[0]=cachedSprites[0];
				frameImages[29]=cachedSprites[29];
				frameImages[41]=cachedSprites[41];
				for(i=54;i<59;i++)frameImages[i]=cachedSprites[i];
				cachedAnimations=sprites;
				sprites=new Animation[39];
				sprites[0]=cachedAnimations[0];
				sprites[29]=cachedAnimations[29];
				cachedScripts=levelFrames;
				levelFrames=new short[76][][];
				cachedScriptBytes=scriptBytes;
				scriptBytes=new byte[76][];
				cachedRects=new short[6];
				fileBytes=new byte[6];
				groupOwners=new Actor[6];
				break;
			case 3:
				loadMathTables();
				break;
			default:
				break;
		}			
	}
	
}
