/*
 * Draws a scene on an AWT canvas: a base image, outlined text that can type itself out letter by
 * letter, clickable choice buttons, and animated transitions between images. Drawing goes into the
 * back buffer disp_buf01 through gdb01, and that buffer is then copied onto the screen, scaled to
 * the component size; paint repaints from the same buffer. A public method sets commandCode to a
 * JongScripter mode, and the key and mouse listeners act only for that mode. The listeners return
 * commandCode to 0 once a text wait, choice or cell click is complete. The busy flag marks times
 * when text typing, a transition or the Shift preview of disp_buf02 owns the screen, and repaints
 * and much of the input handling stand aside while it is set.
 */
package callerex;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.HashMap;
import java.util.Vector;

public class callerexDisplay extends Canvas implements Runnable{
	
	/**
	 * Effect ids start at 2000 so none of them equals 0, the value getTransitionCode returns for
	 * an unknown name and that transitionDisplay(String) treats as a plain switch without
	 * animation.
	 */
	public static final int EFE_NOEFFECT = 2000;
	public static final int EFE_ZOOMIN = 2001;
	public static final int EFE_MOSAIC = 2002;
	public static final int EFE_FADEIN = 2003;
	public static final int EFE_WIPE = 2004;
	public static final int EFE_HASH = 2005;
	public static final int EFE_BOOK_LEFT = 2006;
	public static final int EFE_BOOK_RIGHT = 2007;
	
	static final long serialVersionUID = 1048577L;
	
	/**
	 * Base image of the current scene; text and buttons are drawn over a fresh copy of it whenever
	 * drawing starts from the beginning. disp_buf02 is the image shown instead while Shift is held
	 * in text or choice mode.
	 */
	BufferedImage disp_buf00 = null;
    /**
     * Back buffer holding the composed screen; setBounds(int,int) recreates it together with
     * gdb01, so gdb01 is usable only after that call.
     */
    BufferedImage disp_buf01 = null;
    BufferedImage disp_buf02 = null;

    
    Graphics    gdb01;
    /**
     * Logical size, read once in initCallerexDisplay; setBounds(int,int) does not update it. Mouse
     * positions are mapped into this space, and the volatile frames used for text and effects are
     * created at this size.
     */
    int         width;
    int         height;
    
    Font        textFont;
    int        	fontCol1, fontCol2;
    Color 		fontColor1, fontColor2;
    String      text;
    Rectangle   txtArea;	//描画範囲x,y,w,h 単位=px
    /**
     * Volatile so that a key or click on the AWT event thread that clears it is seen by the typing
     * loop running on the thread that called drawText.
     */
    volatile boolean letterWriteMode;
    int         letter_spacing;	//文字間隔[px]
    int         line_height;	//行間[px]
    int         textWaittime;
    /**
     * Index into text where the newest part begins; lines whose break falls at or after it are
     * redrawn, and 0 means every line.
     */
    int         textPosition;

    
    
    //キーの動作検出
    char        presskey;
    int         pressx, pressy;
    int         releasex, releasey;
    int         mouseX, mouseY;
    
    //テキスト選択肢
    Rectangle   selectArea;	//選択肢の枠くっくり
    int[]       selectColor;//選択肢の通常色,カーソル時の色,押下時の色,文字色
    Rectangle[] selectbtn;	//選択肢の場所をあらかじめ定義した場合に使う
    Font        selectFont;	//選択肢の文字の定義
    Vector<String> selectTexts;	//選択候補の文字列
    String      selectText;
    int         buttonNum;
    int         buttonT1st; //最初の選択肢が選択候補の何番目か
    
    /**
     * Button chosen by a matching release or by Enter, -1 while none is chosen.
     */
    int         selectButton;
    int         cellvalue;
    /**
     * Button under the last mouse press, -1 when none; a release chooses only when it lands on
     * this same button.
     */
    int         pressed;
    /**
     * Button shown as the cursor, -1 before any cursor exists; arrow keys move it with
     * wrap-around.
     */
    int         nowSelect;
   
    //各画像切替え効果
    HashMap<String, int[]>  transitionMap;//画像エフェクトとIDのペア
    
    /**
     * Effect id read by transitionDisplay(), set to -1 once the effect finishes.
     */
    int         transCode;
    /**
     * Current input mode, or 0 when none; volatile because listeners on the AWT event thread reset
     * it while another thread may be reading it.
     */
    volatile int commandCode;
    /**
     * Pause in ms between effect frames, set by transitionDisplay() for each effect.
     */
    int         transition_wtime;//切替用ウェイト
    
    /**
     * Set while typing, a transition or the Shift preview owns the screen; update, mousePressed,
     * mouseMoved, most of mouseReleased and non-Shift key releases return early while it is set.
     */
    volatile boolean busy;
    
    public callerexDisplay(){
        initCallerexDisplay(800, 600);
    }
    
    public callerexDisplay(int w, int h) {
        initCallerexDisplay(w, h);
    }
    
    public void initCallerexDisplay(int w, int h){
    	//キーボード、マウスのリスナーを設定
        addKeyListener(getKeyListener());
        addMouseListener(getMouseListener());
        addMouseMotionListener(getMouseMotionListener());
        //フレームの設定
        setBounds(w, h);
        
        //テキストの設定
        //文字色デフォルトは白、影灰色
        setTextFont(new Font("Serif", Font.PLAIN, 14));
        setFontColor(0x00ffffff, 0x00aaaaaa);
        // setBounds above has already set a 10 px margin text box; this replaces it with a box
        // inset by a tenth on each side, (80, 60, 640, 480) for 800x600. A later
        // setBounds(int,int) call brings the margin box back.
        setTextArea(w/10, h/10, w*8/10, h*8/10);
        text = "";
        letter_spacing = 3;
        line_height = 0;
        	        
        //選択肢表示エリアの設定
        setSelectArea(50, h/2, w - 100, 50);
        setSelectFont(new Font("Serif", Font.BOLD, 8));
        setSelectColor(0x00ffffff, 0x00bbbbff, 0x00ffaaaa, 0x00000000);
                        
        // Read after setBounds so the logical size equals the first bounds; calcPositionX/Y keep
        // mapping into this size if the canvas is resized later.
        width = getWidth();
        height = getHeight();

        //エフェクト処理メソッドの名前とIDを指定する
        initTransitionCode();
        commandCode = 0;
        busy = false;
        // -1 marks that no mouse position has been read yet.
        mouseY = -1;
        mouseX = -1;
    }
    
    //マウスのイベントリスナー記述部
    private MouseListener getMouseListener(){
        return new MouseListener(){

            @Override
    		public void mousePressed(MouseEvent e) {
            	// While busy the press is ignored, and pressed keeps whatever value it had.
            	if(busy) return;
            	mouseX = calcPositionX(e.getX());
        		mouseY = calcPositionY(e.getY());

    			if(commandCode == JongScripter.CMD_select){
    				// A press on a button makes it both the pressed button and the cursor, drawn
    				// sunken; the release then decides whether it is chosen.
    				pressed = checkSelectButton(mouseX, mouseY);
    				if(pressed != -1){
    					if(nowSelect != -1){
    						//他のボタンの押下を解除
    						drawSelectButton(gdb01, nowSelect, 0);
    					}
    					//押されたボタンを表示押下状態にする
    					drawSelectButton(gdb01, pressed, 2);
    					nowSelect = pressed;
    				}
    				drawDisplay();
    			}else if(commandCode == JongScripter.CMD_cellClick){
    				// Only the logical press point is stored here; the matching release completes
    				// the cell click.
    				pressx = mouseX;
    				pressy = mouseY;
    			}
    		}

			@Override
			public void mouseReleased(MouseEvent e) {
				// This runs before the busy check on purpose. A click during drawText (which holds
				// busy) clears letterWriteMode, so textLetterWrite stops early and drawText then
				// draws the whole text at once. A later click ends the CMD_text wait.
				if(commandCode == JongScripter.CMD_text){
					//文字毎の表示タイムに関わらず一瞬で最後まで表示
					if(letterWriteMode){
						letterWriteMode = false; //文字毎の表示を行う関数を修了
					}else{
						presskey = ' ';
						commandCode = 0;
					}
				}
				if(busy) return;
				mouseX = calcPositionX(e.getX());
				mouseY = calcPositionY(e.getY());

				if(commandCode == JongScripter.CMD_select){
					selectButton = checkSelectButton(mouseX, mouseY);
					if(selectButton != -1){
						// A press outside all buttons leaves pressed at -1, which never equals a
						// button index, so such a drag chooses nothing.
						if(selectButton == pressed){
							//マウスを押下した位置とドラッグして離した位置が
							//同じボタン上であれば選択動作を行う
					                        			                        		
							//選択されたボタンを表示選択状態にする
							drawSelectButton(gdb01, selectButton, 2);
							
							//選択されたテキストを保持する
							selectText 
								= selectTexts.get(buttonT1st + selectButton);
							// The button index is offset by buttonT1st into selectTexts, so
							// buttonT1st 4 and button 1 pick entry 5; resetting commandCode ends
							// choice mode, and later clicks and keys are ignored.
							commandCode = 0;
						}
						else{
							//押されたボタンの押下状態表示を解除
							drawSelectButton(gdb01, pressed, 0);
							selectButton = -1;
							pressed = -1;
						}
					}
					else{
						//その他の場所はドラッグによるクリックの移動
						// Releasing outside every button keeps the pressed button as the cursor.
						// With pressed at -1 the cursor stays where it was.
						if(pressed != -1) nowSelect = pressed;
						// drawSelectButton returns without drawing for -1, so a release after a
						// press outside the buttons only repaints.
						drawSelectButton(gdb01, pressed, 1);
						pressed = -1;
					}
					drawDisplay();
				}else if(commandCode == JongScripter.CMD_cellClick){
					releasex = mouseX;
					releasey = mouseY;
					commandCode = 0;
				}
			}
			
			@Override
			public void mouseClicked(MouseEvent e) {
			}

			@Override
			public void mouseEntered(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {
			}
        };
    }
    
    //キーボードのイベントリスナー記述部
    private KeyListener getKeyListener(){
        return new KeyListener(){
        	
            @Override
            public void keyPressed(KeyEvent ke) {
                // While letters are still being typed, any key only cuts the typing short; after
                // that, any key but Shift ends the text wait and records its character.
                if (commandCode == JongScripter.CMD_text) {
                	if(letterWriteMode){
						letterWriteMode = false; //文字毎の表示を行う関数を修了
                	}else if(ke.getKeyCode() == KeyEvent.VK_SHIFT){
                		if(!busy){
                			// Setting busy keeps update, the mouse handlers and other key releases
                			// from drawing over the preview until Shift is released.
                			busy = true;
                			Graphics g2 = getGraphics();
                			//全表示バッファを 表示へ
                            g2.drawImage(disp_buf02, 0, 0, getWidth(), getHeight(), null);
                            g2.dispose();
                    	}
                	}else{
                		presskey = ke.getKeyChar();
                		commandCode = 0;
                	}
                }
                // Checked after the text branch, so a key that has just ended a text wait, leaving
                // commandCode at 0, does nothing here.
                if (commandCode == JongScripter.CMD_select) {
                	if(ke.getKeyCode() == KeyEvent.VK_SHIFT){
                		if(!busy){
                			busy = true;
                			Graphics g2 = getGraphics();
                			//全表示バッファを 表示へ
                            g2.drawImage(disp_buf02, 0, 0, getWidth(), getHeight(), null);
                            g2.dispose();
                    	}
                	}
                }
            }
            
            @Override
            public void keyTyped(KeyEvent e) {
            }
            
			@Override
			public void keyReleased(KeyEvent ke) {
                // Shift release in modes CMD_text and CMD_select, or while busy after a click or key
                // ended the text wait under Shift, falls through to restore the back buffer. Every
                // other key release goes to the choice handling and returns.
                if ((commandCode != JongScripter.CMD_text && commandCode != JongScripter.CMD_select && !busy)
                		|| ke.getKeyCode() != KeyEvent.VK_SHIFT) {
                	//シフト以外の処理
                	if(busy) return;
                	if (commandCode == JongScripter.CMD_select) { 
                		if(ke.getKeyCode() == KeyEvent.VK_RIGHT || ke.getKeyCode() == KeyEvent.VK_DOWN) {
                			// With no cursor yet, the first arrow press only places the cursor on
                			// button 0.
                			if(nowSelect < 0){
                				nowSelect = 0; //no selection
                			}else{
                				//キーを押した時点で今前に選択されていたものの描画属性を元に戻す
                				drawSelectButton(gdb01, nowSelect, 0);

                				//キーが押された時点のクリックの位置
                				nowSelect++;
                				// Wrap example: with buttonNum 3, moving right from 2 gives 3,
                				// which wraps to 0.
                				if(nowSelect >= buttonNum) nowSelect = 0;
                			}
                			//クリックの位置の描画属性を変える
                			drawSelectButton(gdb01, nowSelect, 1);
                			// Clearing pressed and selectButton keeps drawSelectButtons from
                			// showing a stale sunken button on the next full redraw.
                			pressed = -1;
                			selectButton = -1;
                			drawDisplay();
                		}else if(ke.getKeyCode() == KeyEvent.VK_LEFT || ke.getKeyCode() == KeyEvent.VK_UP) {
                			if(nowSelect < 0){
                				nowSelect = 0; //no selection
                			}else{
                				//キーを押した時点で今前に選択されていたものの描画属性を元に戻す
                				drawSelectButton(gdb01, nowSelect, 0);
                				//キーが押された時点のクリックの位置
                				nowSelect--;
                				// Moving left from 0 gives -1, which wraps to buttonNum - 1.
                				if(nowSelect < 0) nowSelect = buttonNum - 1;
                			}
                			//クリックの位置の描画属性を変える
                			drawSelectButton(gdb01, nowSelect, 1);
                			pressed = -1;
                			selectButton = -1;
                			drawDisplay();
                		}else if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
                			// Enter with no cursor only shows the cursor on button 0; a second
                			// Enter chooses it.
                			if(nowSelect < 0){
                				nowSelect = 0; //no selection
                				drawSelectButton(gdb01, nowSelect, 1);
                				drawDisplay();
                			}else{
                				selectButton = nowSelect;
                				//選択されたテキストを保持する
                				selectText 
                				= selectTexts.get(buttonT1st + selectButton);
                				commandCode = 0;
                				pressed = -1;
                				drawSelectButton(gdb01, selectButton, 2);
                				drawDisplay();
                			}
                		}
                	}
                	return;
                }
                // Ends the Shift preview: busy is cleared and the back buffer goes back on screen.
                busy = false;         
                //表示バッファ01を画面へ
                Graphics g2 = getGraphics();
                g2.drawImage(disp_buf01, 0, 0, getWidth(), getHeight(), null);
                g2.dispose();
                drawDisplay();
            }
        };
    }
    
    //マウスの移動のイベントリスナー記述部
    private MouseMotionListener getMouseMotionListener(){
        return new MouseMotionListener(){

        	//カーソルの移動。
        	@Override
        	public void mouseMoved(MouseEvent e){
            	if(busy) return;
            	if(commandCode == JongScripter.CMD_select){
                	mouseX = calcPositionX(e.getX());
            		mouseY = calcPositionY(e.getY());
            		// Points outside selectArea are ignored even where a button rectangle lies, so
            		// selectArea must enclose the buttons for hovering to work.
            		if(selectArea.contains(mouseX, mouseY)){
            			int mouseSelect = checkSelectButton(mouseX, mouseY);
            			// Over a gap between buttons the old cursor stays where it is.
            			if(mouseSelect == -1) return;
            			if(nowSelect != -1){
            				//前に選択されていたものの描画属性を元に戻す
            				drawSelectButton(gdb01, nowSelect, 0);
            			}
            			//カーソルの位置の描画属性を変える
                        drawSelectButton(gdb01, mouseSelect, 1);
                        nowSelect = mouseSelect;
                        drawDisplay();
            		}
            	}
            }
			//ドラッグ
			@Override
			public void mouseDragged(MouseEvent e) {
			}
        };
    }
    
    /**
     * Maps a component pixel to the logical size with truncating integer division; with width 800
     * on a canvas now 1600 wide, x 1001 becomes 500.
     */
    private int calcPositionX(int x){
		return x * width / getWidth();
	}

	private int calcPositionY(int y){
		return y * height / getHeight();
	}

	//各エフェクトタイプにIDを割り当てる
	private void initTransitionCode(){
		transitionMap = new HashMap<String, int[]>();
		transitionMap.put("_noeffect", getIntArray(EFE_NOEFFECT));
		transitionMap.put("_zoomin", getIntArray(EFE_ZOOMIN));
		transitionMap.put("_mosaic", getIntArray(EFE_MOSAIC));
		transitionMap.put("_fadein", getIntArray(EFE_FADEIN));
		transitionMap.put("_wipe", getIntArray(EFE_WIPE));
		transitionMap.put("_hash", getIntArray(EFE_HASH));
		transitionMap.put("_bookleft", getIntArray(EFE_BOOK_LEFT));
		transitionMap.put("_bookright", getIntArray(EFE_BOOK_RIGHT));
	}
	
	/**
	 * Names are matched after trimming and lowercasing, so " _FadeIn " finds EFE_FADEIN (2003),
	 * and unknown names give 0. A null argument throws at trim.
	 */
	public int getTransitionCode(String trans){
		trans = trans.trim().toLowerCase();
		if(transitionMap.containsKey(trans)){
			return transitionMap.get(trans)[0];
		}
		return 0;
	}
	
	private int[] getIntArray(int code){
		int[] arr = new int[1];
		arr[0] = code;
		return arr;
	}
	
	//ディスプレイのサイズを設定
    public void setBounds(int w, int h){
        // Hides the canvas, places it at (0,0) with the given size through Component.setBounds,
        // then replaces the back buffer with a new zero-filled image, so earlier drawing is gone
        // until the next redraw.
        setVisible(false);
        setBounds(0,0, w, h);
        disp_buf01 = new BufferedImage(w, h, BufferedImage.TYPE_INT_BGR);
        gdb01 = disp_buf01.getGraphics();
        setVisible(true);
        //テキスト表示エリアの設定
        //左上を(x, y)=(0,0)とし単位px
        setTextArea(10, 30, w - 20, h - 60);
    }
    
    public void setTextArea(int x, int y, int w, int h){
        txtArea = new Rectangle(x, y, w, h);
    }
    
    /**
     * letter_spacing is added after every letter, and line_height is added to the font height
     * between baselines.
     */
    public void setTextInterval(int letter_spacing, int line_height){
    	this.letter_spacing = letter_spacing;
    	this.line_height = line_height;
    }
    
    /**
     * col1 colours the letters and col2 the outline drawn at four diagonal 1 px offsets behind
     * them; Color(int) ignores the top byte, so both colours are opaque.
     */
    public void setFontColor(int col1, int col2){
        fontColor1 = new Color(col1);
        fontColor2 = new Color(col2);
        fontCol1 = col1;
        fontCol2 = col2;
    }
    
    public void setTextFont(Font font){
        textFont = font;
    }
    
    /**
     * CMD_cellClick makes the next press and release store their logical positions in
     * pressx/pressy and releasex/releasey, then returns commandCode to 0.
     */
    public void cellClick(){
        nowSelect = -1;
        pressed = -1;
        cellvalue = -1;
        commandCode = JongScripter.CMD_cellClick;//マウスでセルをクリックする命令
    }
    
    //選択肢を選択コマンドを実行
    public void selectClick(){
    	// CMD_select is the choice mode that the mouse and key handlers check.
    	commandCode = JongScripter.CMD_select;
    	// Resetting all three indices makes the buttons first appear in their normal state, and
    	// the first arrow key or Enter then places the cursor on button 0.
    	nowSelect = -1;
        pressed = -1;
        selectButton = -1;
        buttonsWrite();
    }
    
    public void buttonsWrite(){
    	//ベース画像、テキスト、選択肢をバッファ01に描き画面に表示する
    	Graphics g2 = getGraphics();
    	// Rebuilds the back buffer from scratch: base image first, then every text line, then the
    	// buttons, so the buttons always sit on top of the text.
    	gdb01.drawImage(disp_buf00, 0, 0, this);
    	textPosition = 0;//ベース画像から描き直すので全行を描く
    	textWrite(gdb01);
    	drawSelectButtons(gdb01);
        g2.drawImage(disp_buf01, 0, 0, getWidth(), getHeight(), this);
        g2.dispose();
    }

    public void setSelectArea(int x, int y, int w, int h){
        selectArea = new Rectangle(x, y, w, h);
    }
    
    public void setSelectArea(Rectangle selectarea){
    	selectArea = selectarea;
    }

    public void setSelectButton(Rectangle[] rectangles){
    	selectbtn = rectangles;
    }

    public void setSelectText(Vector<String> texts, int T1stNo, int selectN){
    	// T1stNo is the index in texts of button 0, and selectN is the button count; texts must
    	// hold T1stNo + selectN entries, and selectbtn at least selectN rectangles, since
    	// checkSelectButton indexes it up to selectN - 1.
    	selectTexts = texts;
        buttonT1st  = T1stNo;
        buttonNum = selectN; 
    }
    
    public void setSelectFont(Font font){
    	selectFont = font;
    }
    
    public void setSelectColor(int color0, int color1, int color2, int color3){
    	selectColor = new int[4];
    	selectColor[0] = color0;
    	selectColor[1] = color1;
    	selectColor[2] = color2;
    	selectColor[3] = color3;
    }
    
    public void setSelectColor(int[] array){
    	selectColor = array;    	
    }
    
    /**
     * Only draws in mode CMD_select and only when button rectangles are set. Priority is chosen
     * text, then pressed button (both status 2), then cursor (status 1), then normal (status 0).
     */
    public void drawSelectButtons(Graphics g) {
    	// The metrics are taken once and shared by every button drawn in this pass.
    	FontMetrics fm = g.getFontMetrics(selectFont);
    	if(commandCode == JongScripter.CMD_select){
    		if(selectbtn == null) return;
    		for(int i = 0; i < buttonNum; i++){
    			//選択肢を描く
    			if(selectButton == i){
    				// 選択肢が選択された 3 D要素ですくっきり表示
    				drawSelectButton(g, i, 2, fm);
    			}
    			else if(pressed == i){
    				//マウスが押されたところ 3 D要素ですくっきり表示
    				drawSelectButton(g, i, 2, fm);
    			}
    			else if(nowSelect == i){
    				//キーでアクティブな場所にある 3 Dで表示
    				drawSelectButton(g, i, 1, fm);
    			}
    			else{
    				//それ以外の場所 3 Dで表示
    				drawSelectButton(g, i, 0, fm);
    			}
    		}        
    	}
    }

    public void drawSelectButton(Graphics g, int no, int status){
    	drawSelectButton(g, no, status, g.getFontMetrics(selectFont));
    }

    public void drawSelectButton(Graphics g, int no, int status, FontMetrics fm){
        //選択肢を描く
    	int w, h, c0, tb, x, y;
    	boolean raised;
    	String str;
        // Negative numbers, such as -1 for no button, return without drawing.
        if(no < 0 || no > buttonNum){
        	//存在しない選択肢の号数
        	return;
        }
        Rectangle r = selectbtn[no];
        str = selectTexts.get(no + buttonT1st);
        x = r.x; y = r.y;
        w = r.width;
        h = r.height;
        // Statuses 0 and 1 draw a raised bevel in the normal or cursor colour, and status 2 a
        // sunken bevel in the pressed colour; the label always uses selectColor[3].
        switch(status){
            case 0: //ボタンのはじめの状態
                c0 = selectColor[0];
                tb = selectColor[3];
                raised = true;
                break;
            case 1: //カーソルが選択肢の上にあるときの状態
                c0 = selectColor[1];
                tb = selectColor[3];
                raised = true;
                break;
            case 2: //選択肢をクリックした状態
                c0 = selectColor[2];
                tb = selectColor[3];
                raised = false;
                break;
            default:
            	//無効なステータス表示
            	return;
        }
        //選択肢領域の表示
        g.setColor(new Color(c0));
        g.fill3DRect(x, y, w, h, raised);
        // The two inset outlines on top of the filled 3D rectangle thicken the bevel to three
        // pixels.
        g.draw3DRect(x+1, y+1, w-2, h-2, raised);
        g.draw3DRect(x+2, y+2, w-4, h-4, raised);
        //選択肢のテキストの描画
        g.setColor(new Color(tb));
        int wt = fm.stringWidth(str);
        int ht = fm.getHeight();
        // Centering example: y 100, h 50 and a font height of 12 give baseline 100 + 12 + 19 =
        // 131; the label is centred horizontally in the same way from its measured width.
        ht = y + ht + (h - ht) / 2;
        g.drawString(str, x+(w-wt)/2, ht);
    }
    
    /**
     * Scans buttons in index order and returns the first whose rectangle contains the logical
     * point; null rectangles are skipped, overlapping buttons resolve to the lower index, and -1
     * means none.
     */
    public int checkSelectButton(int x, int y){
        for(int i = 0; i < buttonNum; i++){
        	if(selectbtn[i] == null) continue;
            if(selectbtn[i].contains(x, y)){
                return i;
            }
        }
        return -1;
    }
    
    //テキストの表示コマンドを実行
    public void drawText(String text){
    	// text must be non-empty, since charAt(0) is read. A leading '+' appends the rest to the
    	// current text and marks the old length as the start of the new part; "ab" followed by
    	// "+cd" gives "abcd" with textPosition 2.
    	if(text.charAt(0) == '+'){
    		textPosition = this.text.length();
        	this.text = this.text + text.substring(1);
    	}
    	else{
    		textPosition = 0;//最初から
    		this.text = text;
    	}
    	// CMD_text lets a key or click first cut the typing short and then end the wait.
    	commandCode = JongScripter.CMD_text;
        drawText();
    }
    
    //テキストの表示コマンドを実行
    //@param text テキストの中身
    //@param wtime 表示後の待ち時間
    public void drawWaitText(String text, int wtime){
    	if(text.charAt(0) == '+'){
    		textPosition = this.text.length();
        	this.text = this.text + text.substring(1);
    	}
    	else{
    		textPosition = 0; //最初から
    		this.text = text;
    	}
    	textWaittime = wtime;
    	// Under CMD_WaitText the click and key handlers do not react, so this text cannot be
    	// skipped. The call blocks for wtime ms.
    	commandCode = JongScripter.CMD_WaitText;
        drawText(); 
    	waitMiliSec(textWaittime);
    	// commandCode returns to 0 only after the wait, never because of input.
    	commandCode = 0;
    }
    
    public void clearText(){
    	text = "";
        // Only the back buffer is reset to the base image; the screen keeps the old text until the
        // next copy to the screen.
        gdb01.drawImage(disp_buf00, 0, 0, this);
    	commandCode = 0;
    }
    
    public void drawText(){
    	// busy stays set for the whole typing, so repaints and most input handling cannot draw
    	// over the partial frames; a key or click can still clear letterWriteMode.
    	busy = true;
    	VolatileImage vimg = createVolatileImage(width,height);
    	Graphics2D g2v = (Graphics2D)vimg.getGraphics();
    	Graphics g2 = getGraphics();
    	
    	// Starting from the beginning, both the back buffer and the typing frame start from the
    	// base image. When appending, the frame starts from the back buffer, so earlier lines are
    	// already visible and are not typed again.
    	if(textPosition == 0){
    		gdb01.drawImage(disp_buf00, 0, 0, this);
        	//一時イメージのベースをベース画像にする
        	g2v.drawImage(disp_buf00, 0, 0, this);
    	}else{
    		g2v.drawImage(disp_buf01, 0, 0, this);
    	}
        // Set before typing and cleared after it, so a key or click during typing only shortens
        // it, while one afterwards ends the wait.
        letterWriteMode = true;
    	textLetterWrite(g2, g2v, vimg);
        letterWriteMode = false;

        g2v.dispose();
        vimg.flush();

        // The whole text is drawn into the back buffer whether or not typing was cut short, so the
        // final screen is always complete.
        textWrite(gdb01);
        //表示バッファ01を画面へ
        g2.drawImage(disp_buf01, 0, 0, getWidth(), getHeight(), this);
        g2.dispose();
        busy = false;
    }
    
    //テキストを一括表示
    public void textWrite(Graphics g){
    	Graphics2D g2 = (Graphics2D)g;
    	
    	// The appended space keeps text.charAt(i+1) inside the string when the last real character
    	// is a backslash.
    	String text = this.text + " ";//最後に空白文字を含む
        g2.setFont(textFont);
        FontMetrics fm = g2.getFontMetrics(textFont);

        // The baseline step is the font height plus line_height; rows start at 1, so the first
        // baseline lies one step below txtArea.y.
        int charH = fm.getHeight() + line_height;
        int initialX = txtArea.x, initialY = txtArea.y;
        int width = txtArea.width;
        // アンチエイリアスをオン
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int cols, rows, py;
        cols = 0;
        rows = 1;
        
        for(int i = 0; i < text.length(); i++){
            // A line breaks before character i when the line through i would exceed txtArea.width,
            // or at the two-character sequence backslash then n. With width 100, letters 7 px wide
            // and spacing 3, each letter costs 10 px, so the 11th letter starts a new line.
            if(calcStringWidth(text, cols, i + 1, fm) > width
            || (text.charAt(i) == '\\' && text.charAt(i+1) == 'n')){

            	py = rows * charH;
            	// Only lines ending at or after textPosition are drawn, so a line holding both old
            	// and new text is drawn whole.
            	if(i >= textPosition){
            		drawTextString(g2, text.substring(cols, i),
            				initialX, initialY + py, fm);
            	}
            	if(text.charAt(i) == '\\' && text.charAt(i+1) == 'n'){
            		// Skips both characters of the break sequence; the loop's i++ then lands on
            		// the first character of the next line.
            		cols = i+2;
            		i = cols - 1;
            	}
            	else{
            		// The next line starts with character i; after the loop's i++, the first width
            		// test covers it and the character after it.
            		i = cols = i;
            	}
                rows++;
            }
        }
		// The remaining characters, at least the appended space, are drawn whatever textPosition
		// is.
		py = rows * charH;
		drawTextString(g2, text.substring(cols),
				initialX, initialY + py, fm);
    }

    /**
     * Breaks lines exactly as textWrite does, but draws each letter into the volatile frame and
     * copies the frame to the screen, waiting 10 ms per letter, or 20 ms on the last line.
     */
    public void textLetterWrite(Graphics g, Graphics2D g2, VolatileImage image){
    	String text = this.text + " ";//最後に空白文字を含む
        g2.setFont(textFont);
        FontMetrics fm = g2.getFontMetrics(textFont);

        int charH = fm.getHeight() + line_height;
        int initialX = txtArea.x, initialY = txtArea.y;
        int width = txtArea.width;
        // アンチエイリアスをオン
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int cols, rows, py;
        cols = 0;
        rows = 1;
        
        for(int i = 0; i < text.length(); i++){
            if(calcStringWidth(text, cols, i + 1, fm) > width
            || (text.charAt(i) == '\\' && text.charAt(i+1) == 'n')){

            	py = rows * charH;
            	if(i >= textPosition){
            		drawTextString(g, g2, image, text.substring(cols, i),
            				initialX, initialY + py, fm, 10);
            	}
            	// Once a key or click clears letterWriteMode, the remaining lines are not drawn
            	// here; drawText finishes them with textWrite.
            	if(!letterWriteMode) return;
            	if(text.charAt(i) == '\\' && text.charAt(i+1) == 'n'){
            		cols = i+2;
            		i = cols - 1;
            	}
            	else{
            		i = cols = i;
            	}
                rows++;
            }
        }
		py = rows * charH;
		drawTextString(g, g2, image, text.substring(cols),
				initialX, initialY + py, fm, 20);
    }
        
    /**
     * Width of text from head up to tail, plus letter_spacing for each character; three 7 px
     * letters with spacing 3 give 21 + 9 = 30.
     */
    private int calcStringWidth(String text, int head, int tail, FontMetrics fm){
    	return fm.stringWidth(text.substring(head, tail))
    		+ letter_spacing * (tail - head);
    }
    
    /**
     * Each letter is placed by the width of the letters before it, drawn four times in fontColor2
     * at diagonal 1 px offsets and once in fontColor1 on top to form an outline, and then the
     * whole frame is shown before the pause.
     */
    private void drawTextString(Graphics g, Graphics2D g2, VolatileImage image,
    		String text, int px, int py, FontMetrics fm, int wait){
    	int wd;
    	for(int i = 0; i < text.length(); i++){
    		wd = calcStringWidth(text, 0, i, fm);
    		String str = text.substring(i, i + 1);
    		g2.setColor(fontColor2);
    		g2.drawString(str, px+wd-1, py-1);
    		g2.drawString(str, px+wd+1, py+1);
        	g2.drawString(str, px+wd-1, py+1);
    		g2.drawString(str, px+wd+1, py-1);
            g2.setColor(fontColor1);
            g2.drawString(str, px+wd, py);

        	g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        	// Checked after each letter, so a key or click stops the typing within one letter.
        	if(!letterWriteMode) return;
        	waitMiliSec(wait);
    	}
    }
    
    /**
     * Draws the same outlined letters with no screen updates and no waits, for the instant full
     * draw.
     */
    private void drawTextString(Graphics2D g2,
    		String text, int px, int py, FontMetrics fm){
    	int wd;
    	for(int i = 0; i < text.length(); i++){
    		wd = calcStringWidth(text, 0, i, fm);
    		String str = text.substring(i, i + 1);
    		g2.setColor(fontColor2);
    		g2.drawString(str, px+wd-1, py-1);
    		g2.drawString(str, px+wd+1, py+1);
        	g2.drawString(str, px+wd-1, py+1);
    		g2.drawString(str, px+wd+1, py-1);
            g2.setColor(fontColor1);
            g2.drawString(str, px+wd, py);
    	}
    }
    
    //各場面、選択肢を入れた画像の切り替えを行う
    public void viewDisplay(BufferedImage baseImage, BufferedImage image2){
        commandCode = JongScripter.CMD_viewDisplay;
        // image2 is kept as disp_buf02 for the Shift preview; the back buffer gets the base image
        // only, so any text is gone until the next text or button draw.
        disp_buf00 = baseImage;
        disp_buf02 = image2;
        viewDisplay();
        commandCode = 0;
    }
    
    //トランジションタイプ文字列を指定して
    public void transitionDisplay(BufferedImage baseImage, BufferedImage image2, String transitionCode){
        commandCode = JongScripter.CMD_transitionDisplay;
    	// An unknown name falls back to an immediate switch through viewDisplay, which also resets
    	// commandCode to 0.
    	int _id = getTransitionCode(transitionCode);
    	if(_id == 0){
    		viewDisplay(baseImage, image2);
    	}else{
    		transitionDisplay(baseImage, image2, _id);
    	}
    }

    public void transitionDisplay(BufferedImage baseImage, BufferedImage image2, int transitionCode){
        commandCode = JongScripter.CMD_transitionDisplay;
        transCode = transitionCode;
        disp_buf00 = baseImage;
        disp_buf02 = image2;
        transitionDisplay();
        commandCode = 0;
    }
    
    private void viewDisplay(){
        Graphics g2 = getGraphics();
        gdb01.drawImage(disp_buf00, 0, 0, this);
        g2.drawImage(disp_buf00, 0, 0, getWidth(), getHeight(), this);
        g2.dispose();
    }
    
    private void drawDisplay(){
        Graphics g2 = getGraphics();
        g2.drawImage(disp_buf01, 0, 0, getWidth(), getHeight(), this);
        g2.dispose();
    }
    
    
    public void transitionDisplay(){
    	//現在の表示バッファ01からベース画像へ、transCodeの効果で切り替える
        Graphics g2 = getGraphics();
        // vimg holds what the screen showed, the back buffer, and vimg2 holds the new base image;
        // each effect animates from the first to the second.
        VolatileImage vimg = createVolatileImage(width,height);
    	vimg.getGraphics().drawImage(disp_buf01, 0, 0, this);
    	VolatileImage vimg2 = createVolatileImage(width,height);
    	Graphics g2v = vimg2.getGraphics();
    	g2v.drawImage(disp_buf00, 0, 0, this);
    	g2v.dispose();
    	//次のディスプレイ表示を避ける
        busy = true;

        // EFE_NOEFFECT and any other code matching no case draw no frames and go straight to the
        // final image.
        switch(transCode){
	        case EFE_ZOOMIN: 
	        	//ズームイン
	            transition_wtime = 20;
	            EffectZoomin(g2, vimg, vimg2, 100);
	            break;
	        case EFE_MOSAIC:
	        	//モザイク
	            transition_wtime = 20;
	            EffectMosaic(g2, vimg, vimg2);
	            break;
	        case EFE_FADEIN:
	        	//フェードイン
	        	transition_wtime = 20;
	        	EffectFadein(g2, vimg, vimg2);
	            break;
	        case EFE_WIPE:
	        	//wipe
	        	transition_wtime = 5;
	        	EffectWipe(g2, vimg, vimg2, 50);
	        	break;
	        case EFE_HASH:
	        	//hash
	        	transition_wtime = 10;
	        	EffectHash(g2, vimg, vimg2);          	            
	        	break;
	        case EFE_BOOK_LEFT:
	        	//パラパラ左
	        	transition_wtime = 5;
	        	EffectBook(g2, vimg, vimg2, 1, 50);          	            
	        	break;
	        case EFE_BOOK_RIGHT:
	        	//パラパラ右
	        	transition_wtime = 5;
	        	EffectBook(g2, vimg, vimg2, 0, 50);          	            
	        	break;
        }
        
        // Whatever the effect drew, the back buffer and the screen end on the new base image
        // alone.
        gdb01.drawImage(vimg2, 0, 0, this);
        g2.drawImage(vimg2, 0, 0, getWidth(), getHeight(), this);
        g2.dispose();
        vimg.flush();
        vimg2.flush();
        transCode = -1; //no filter
        busy = false;
    }
    
    //フェードイン
    //フレーム作成に使うVolatileImageを高さ２倍にし、
    //下半分の次画像を行・列単位で上半分へコピーしていく
    private void EffectFadein(Graphics g2, Image src , Image dst){
    	int w = width;
    	int h = height;
    	//フェードテンポラリVIMGを準備する
    	VolatileImage vimg = createVolatileImage(w, h * 2);
    	Graphics vg = vimg.getGraphics();

    	//フェード後フレームイメージ保存VIMGを準備する
    	VolatileImage vmov = createVolatileImage(w, h);
    	Graphics vmovg = vmov.getGraphics();
    	//vimgはタテ幅二倍
    	//src,dstをvimgに書き込む
    	vg.drawImage(src, 0, 0, w, h, this);
    	vg.drawImage(dst, 0, h, w, h, this);
    	
        // Five passes, each revealing the columns and rows whose index modulo 5 equals start or 4
        // - start; after the last pass every column has been copied, so the upper half equals dst.
        // That makes 20 frames of transition_wtime ms.
        int count = 5;
        for(int start = 0; start < count; start++){
        	//Left -> Right skip count
        	for(int x = start; x < w; x += count){
        		//x点目の列を上へコピー
        		vg.copyArea(x, 0 + h, 1, h, 0, -h);
        	}
            // Drawing the double-height image into the w x h frame clips it to the upper half,
            // which is the part shown.
            vmovg.drawImage(vimg, 0, 0, w, h * 2, this);
            g2.drawImage(vmov, 0, 0, getWidth(), getHeight(), this);
            waitMiliSec(transition_wtime);

        	//top -> bottom skip count
        	for(int y = count - 1 - start; y < h; y += count){
        		//y点目の行を上へコピー
        		vg.copyArea(0, y + h, w, 1, 0, -h);
        	}
            vmovg.drawImage(vimg, 0, 0, w, h * 2, this);
            g2.drawImage(vmov, 0, 0, getWidth(), getHeight(), this);
            waitMiliSec(transition_wtime);

        	//x start + count
        	for(int ox = count - 1 - start; ox < w; ox += count){
        		//ox点目の列を上へコピー
        		vg.copyArea(ox, 0 + h, 1, h, 0, -h);
        	}
            vmovg.drawImage(vimg, 0, 0, w, h*2, this);
            g2.drawImage(vmov, 0, 0, getWidth(), getHeight(), this);
            waitMiliSec(transition_wtime);

        	//top -> bottom skip count
        	for(int oy = start; oy < h; oy += count){
        		//oy点目の行を上へコピー
        		vg.copyArea(0, oy + h, w, 1, 0, -h);
        	}
            vmovg.drawImage(vimg, 0, 0, w, h * 2, this);
            g2.drawImage(vmov, 0, 0, getWidth(), getHeight(), this);
            waitMiliSec(transition_wtime);
    	}
        //次の画像(dst)で確定させる
        g2.drawImage(dst, 0, 0, getWidth(), getHeight(), this);
        vg.dispose();
        vmovg.dispose();
        vimg.flush();
        vmov.flush();
    }
    
    //ハッシュ
    private void EffectHash(Graphics g2, Image src , Image dst){
    	int w = width;
    	int h = height;
    	int cell_wd = 20;
    	int cell_xnum = w / cell_wd;
    	
    	// With w 800 the cells are 20 px wide, 40 per row, which gives 60 frames.
    	int timing = cell_xnum + cell_wd;
    	
    	VolatileImage vimg = createVolatileImage(w, h * 2);
    	Graphics gv = vimg.getGraphics();
    	//フェード後フレームイメージ保存VIMGを準備する
    	VolatileImage vmov = createVolatileImage(w, h);
    	Graphics gvm = vmov.getGraphics();

    	gv.drawImage(src, 0, 0, w, h, this);
    	gv.drawImage(dst, 0, h, w, h, this);

    	// Column 0 is copied here because frame 0 copies nothing and later frames never reach x 0.
    	gv.copyArea(0, h, 1, h, 0, -h);

    	//毎回、各マスの列を1つずつ次画像へ置き換えていく
    	for(int no = 0; no < timing; no++){
        	// In frame no, step i copies column 20*i + (no - i); frame 3 copies columns 3, 22 and
        	// 41, and each later frame adds one more column one cell further right.
        	for(int i = 0, sx = no; i < no; i++, sx--){
        		gv.copyArea(cell_wd * (no - sx) + sx, h, 1, h, 0, -h);
        	}
            gvm.drawImage(vimg, 0, 0, this);
            g2.drawImage(vmov, 0, 0, getWidth(), getHeight(), this);
            waitMiliSec(transition_wtime);
        }
        //フレームイメージを消す
        vimg.flush();
        gv.dispose();
        vmov.flush();
        gvm.dispose();
        //次の画像(dst)で確定させる
        g2.drawImage(dst, 0, 0, getWidth(), getHeight(), this);
    }
    
    //モザイク
    private void EffectMosaic(Graphics g2, Image src , Image dst){
    	//縮小した画像を全画面に拡大して表示し、
    	//分割数を徐々に変化させる
    	int w = width;
    	int h = height;
        // src is shrunk to w/n by h/n for n = 2, 4, ... 64 and stretched back to full size, so the
        // blocks grow; the second loop runs n from 64 down to 2 on dst, so the blocks shrink, 12
        // frames in all. For 800x600 the coarsest frame is 12 x 9 pixels.
        for(int n = 2; n <= 64; n *= 2){
        	int cellW, cellH;
        	cellW = w / n;
        	cellH = h / n;
        	VolatileImage vimg = createVolatileImage(cellW, cellH);
        	Graphics vg = vimg.getGraphics();
        	vg.drawImage(src, 0, 0, cellW, cellH, this);
            g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
            vimg.flush();
            vg.dispose();
            waitMiliSec(transition_wtime);
        }
        for(int n = 64; n > 1; n /= 2){
        	int cellW, cellH;
        	cellW = w / n;
        	cellH = h / n;
        	VolatileImage vimg = createVolatileImage(cellW, cellH);
        	Graphics vg = vimg.getGraphics();
        	vg.drawImage(dst, 0, 0, cellW, cellH, this);
            g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
            vimg.flush();
            vg.dispose();
            waitMiliSec(transition_wtime);
        }
        g2.drawImage(dst, 0, 0, getWidth(), getHeight(), this);
    }
    
    
    //ワイプ
    private void EffectWipe(Graphics g2, Image src , Image dst, int range){
    	int w = width;
    	int h = height;
    	VolatileImage vimg = createVolatileImage(w,h);
    	Graphics gvr = vimg.getGraphics();
    	// move_pix is w / range, 16 px for w 800 and range 50, which gives 50 frames.
    	int move_pix = w / range;
    	Image srcbuf = createImage(w, h);
    	Graphics gsrc = srcbuf.getGraphics();
    	gsrc.drawImage(src, 0, 0, this);
        for(int mov = 0; mov < w; mov += move_pix){
        	//最背面
        	gvr.drawImage(dst, 0, 0, this);
        	//前の画像を右へずらして重ねる
        	gvr.drawImage(srcbuf, mov, 0, this);
        	g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
        	//srcbufの中身を左に移動
        	gsrc.copyArea(move_pix, 0, w-mov, h, -move_pix, 0);
            waitMiliSec(transition_wtime);
        }
        vimg.flush();
        gvr.dispose();
    	g2.drawImage(dst, 0, 0, getWidth(), getHeight(), this);
    }

    //ズームイン
    private void EffectZoomin(Graphics g, Image src , Image dst, int range){
	    // Uses the component size rather than the logical size because it draws straight onto the
	    // screen graphics.
	    int w = getWidth();
	    int h = getHeight();
        int ax, ay, bx, by;
        //定速ではなく加速する
        for(int scale = 0; scale < range; scale += (scale / 10) + 1){
            ax = w * scale / range;
            ay = h * scale / range;
            bx = w - ax;
            by = h - ay;
            g.drawImage(dst, bx / 2, by / 2, ax, ay, this);
            waitMiliSec(transition_wtime);
        }
    	g.drawImage(dst, 0, 0, getWidth(), getHeight(), this);         
    }
        
    //ページめくり
    private void EffectBook(Graphics g2, Image src, Image dst, int mode, int split){
    	int w = width;
    	int h = height;
    	int half_w = w / 2;
    	// range is the leaf step, w / split, 16 px for w 800 and split 50; each of the two loops
    	// below then runs half_w / range frames, 25 in that case.
    	int range = w / split;
    	VolatileImage vimg = createVolatileImage(w,h);
    	Graphics gvr = vimg.getGraphics();
    	VolatileImage vsrc0 = createVolatileImage(half_w, h);
    	Graphics gvsrc0 = vsrc0.getGraphics();
    	VolatileImage vsrc1 = createVolatileImage(half_w, h);
    	Graphics gvsrc1 = vsrc1.getGraphics();
    	VolatileImage vdst0 = createVolatileImage(half_w, h);
    	Graphics gvdst0 = vdst0.getGraphics();
    	VolatileImage vdst1 = createVolatileImage(half_w, h);
    	Graphics gvdst1 = vdst1.getGraphics();
    	// Each image is split into left halves (vsrc0, vdst0) and right halves (vsrc1, vdst1);
    	// drawing at -half_w puts an image's right half into a half-width buffer.
    	gvsrc0.drawImage(src, 0, 0, this);
    	gvsrc1.drawImage(src, -half_w, 0, this);
    	gvdst0.drawImage(dst, 0, 0, this);
    	gvdst1.drawImage(dst, -half_w, 0, this);
    	gvdst1.dispose();
    	
    	// Mode 0 (EFE_BOOK_RIGHT): src's right half narrows toward the centre over dst's right
    	// half, then dst's left half widens leftward from the centre over src's left half. Mode 1
    	// mirrors this around the centre.
    	if(mode == 0){
	    	for(int cnt = 0, movx = 0; cnt < half_w; cnt += range){
	    		//左の絵、右絵をソースから転送(-half_w,0)
	    		gvr.drawImage(vsrc0, 0, 0, this);
	    		gvr.drawImage(vdst1, half_w, 0, this);
	    		//右絵にリーフを表示する
	    		gvr.drawImage(vsrc1, half_w, 0, half_w - movx, h, this);
		        g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
		        waitMiliSec(transition_wtime);
	            movx += range;
	    	}
	    	for(int cnt = 0, movx = 0; cnt < half_w; cnt += range){
	    		//左の絵、右絵をソースから転送(-half_w,0)
	    		gvr.drawImage(vsrc0, 0, 0, this);
	    		gvr.drawImage(vdst1, half_w, 0, this);
	    		//リーフに次の絵を表示する
	    		gvr.drawImage(vdst0, half_w - movx, 0, movx, h, this);
		        g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
		        waitMiliSec(transition_wtime);
	            movx += range;
	    	}
    	}else{
	    	for(int cnt = half_w; cnt > 0; cnt -= range){
	    		//左の絵、右絵をソースから転送(-half_w,0)
	    		gvr.drawImage(vdst0, 0, 0, this);
	    		gvr.drawImage(vsrc1, half_w, 0, this);
	    		//左絵にリーフを表示する
	    		gvr.drawImage(vsrc0, half_w - cnt, 0, cnt, h, this);
		        g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
		        waitMiliSec(transition_wtime);
	    	}
	    	for(int cnt = half_w; cnt > 0; cnt -= range){
	    		//左の絵、右絵をソースから転送(-half_w,0)
	    		gvr.drawImage(vdst0, 0, 0, this);
	    		gvr.drawImage(vsrc1, half_w, 0, this);
	    		//右絵にリーフを表示する
	    		gvr.drawImage(vdst1, half_w, 0, half_w - cnt, h, this);
		        g2.drawImage(vimg, 0, 0, getWidth(), getHeight(), this);
		        waitMiliSec(transition_wtime);
	    	}    		
    	}
    	
        vsrc0.flush();
        vdst0.flush();
        vsrc1.flush();
        vdst1.flush();
        vimg.flush();
        gvr.dispose();
    	g2.drawImage(dst, 0, 0, getWidth(), getHeight(), this);
    }
    
	/**
	 * Runnable entry that only sleeps 100 ms and touches no display state.
	 */
	public void run() {
		//100ms待つだけ
		waitMiliSec(100);
	}

	/**
	 * An interrupt ends the sleep early and is only printed; Thread.sleep has already cleared the
	 * thread's interrupt status when it throws.
	 */
	public void waitMiliSec(int msec){
        try{
            Thread.sleep(msec);
        }catch(InterruptedException e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Overriding update skips Canvas's default background clear before paint, and while busy it
     * skips the repaint, so AWT does not overwrite animation frames or the Shift preview.
     */
    public void update(Graphics g){
    	//表示処理中は再描画しない
    	if(busy) return;
        paint(g);
    }
    //paint発生時は表示バッファ01を描画する
    public void paint(Graphics g){
        // Scales the back buffer to the current component size, matching the copies to the screen
        // made by the other drawing methods.
        g.drawImage(disp_buf01, 0, 0 , getWidth(), getHeight(), this);
    }
}
