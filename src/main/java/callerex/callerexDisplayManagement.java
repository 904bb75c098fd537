/*
 * Manages one display window and an array of image cells. It builds an AWT frame holding a
 * callerexDisplay panel that runs on its own thread. Visible cells are drawn into two off-screen
 * buffers, one with all visible cells and one with only those also flagged shiftview, and both go
 * to the panel for a direct redraw or a transition. setCellNumber must run before any cell method,
 * because they all index cellImages. Position keywords, text settings and selection-button layouts
 * are turned into panel calls here, and press and release coordinates from the panel are mapped
 * back to a cell index.
 */
package callerex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;

/*
 * 画面表示管理クラス
 */
public class callerexDisplayManagement {

	//表示セル位置指定コード
	public static final int POS_UPPER   = Integer.MAX_VALUE - 0;
	/**
	 * The position codes sit just below Integer.MAX_VALUE so they can share an int argument with
	 * ordinary pixel coordinates; changePosition replaces only these exact values and passes every
	 * other number through as pixels.
	 */
	public static final int POS_LOWER   = Integer.MAX_VALUE - 1;
	public static final int POS_MIDDLE  = Integer.MAX_VALUE - 2;
	public static final int POS_LEFT    = Integer.MAX_VALUE - 3;
	public static final int POS_RIGHT   = Integer.MAX_VALUE - 4;
	public static final int POS_CENTER  = Integer.MAX_VALUE - 5;
	//
	HashMap<String, int[]> positionMap;

	//表示セルオブジェクト
	callerexImage[] cellImages;

	//背景バッファ
	BufferedImage disp_buf00 = null;
	/**
	 * Graphics of disp_buf00, reused by drawImageBuf on every redraw instead of being created per
	 * frame.
	 */
	Graphics gdb00;
	//スライド移動後バッファ
	BufferedImage disp_buf02 = null;
	/**
	 * Graphics of disp_buf02, reused by drawShiftImageBuf in the same way.
	 */
	Graphics gdb02;

	//表示フレーム
	Frame dispFrame;
	//表示画面オブジェクト
	callerexDisplay disp;
	//表示オブジェクトスレッド
	Thread dispThread;

	String Text;

	//選択肢エリア
	Rectangle selectArea00;
	/**
	 * Three colour values plus an edge value, handed to disp.setSelectColor and resent on each
	 * setSelectParam call.
	 */
	int[] selectColor00;
	Font selectFont00;

/*
 * コンストラクタ
 */
	public callerexDisplayManagement() {
		initJDM(800, 600);
	}

	public callerexDisplayManagement(int width, int height) {
		initJDM(width, height);
	}

	/**
	 * Order matters: createDisplay must run before anything that uses disp. The default selection
	 * area is derived from the size, e.g. 800x600 gives Rectangle(80, 300, 640, 120).
	 */
	private void initJDM(int width, int height) {
		//表示位置パラメータ設定
		initPositionCode();
		//ディスプレイ設定
		createDisplay(width, height);

		//選択肢エリア初期値設定
		selectArea00 = new Rectangle(width / 10, height / 2, width * 8 / 10, height / 5);
		selectColor00 = new int[] { 0x00ffffff, 0x00aaaaff, 0x00ffffcc, 0x44 };
		selectFont00 = new Font("Dialog", Font.BOLD, 8);
	}

	/**
	 * Maps lower-case keywords to one-element arrays holding a position code; "_top" and "_bottom"
	 * are aliases of upper and lower.
	 */
	private void initPositionCode() {
		positionMap = new HashMap<>();
		positionMap.put("_upper", getIntArray(POS_UPPER));
		positionMap.put("_lower", getIntArray(POS_LOWER));
		positionMap.put("_top", getIntArray(POS_UPPER));
		positionMap.put("_bottom", getIntArray(POS_LOWER));
		positionMap.put("_middle", getIntArray(POS_MIDDLE));
		positionMap.put("_left", getIntArray(POS_LEFT));
		positionMap.put("_right", getIntArray(POS_RIGHT));
		positionMap.put("_center", getIntArray(POS_CENTER));
	}

/*
 * 単一要素配列の作成
 */
	public int[] getIntArray(int data) {
		int[] dataArray = new int[1];
		dataArray[0] = data;
		return dataArray;
	}

/*
 * 指定時間待ち
 */
	public void waitMiliSec(int waitTime) {
		// Busy-waits instead of sleeping: the loop spins until more than waitTime ms have passed,
		// e.g. 50 spins until 51 ms have elapsed; zero or negative returns at once.
		if (waitTime == 0)
			return;
		long start = System.currentTimeMillis();
		long time = waitTime;
		while (time >= System.currentTimeMillis() - start)
			;
	}

/*
 *  ImageファイルからBufferedImageを作成
 */
	public BufferedImage loadImage(String filename, ImageObserver obs) {
		BufferedImage image = null;
		//カレントディレクトリから読み込む
		try {
			// The name is resolved against the working directory; a read error and an unreadable
			// format both end in null, so callers must check for null.
			image = ImageIO.read(new File("./" + filename));
		} catch (IOException e) {
			image = null;
		}
		return image;
	}

/*
 * 指定位置のセルイメージIDを返す
 * なければ、-1を返す
 */
	public int checkCellClick(int x, int y) {
		// Scans from the highest index down because drawImageBuf paints ascending indices, so the
		// topmost overlapping cell wins; checkImageClick rejects hidden cells and transparent
		// pixels.
		for (int i = cellImages.length - 1; i >= 0; i--)
			if (cellImages[i] != null)
				if (cellImages[i].checkImageClick(x, y))
					return i;
		return -1;
	}

/*
 * 画面表示クラスがビジーならtrueを返す
 */
	public boolean displayBusy() {
		// The panel counts as busy while a command code is pending or while its own busy flag is
		// set.
		return disp.commandCode != 0 || disp.busy;
	}
/*
 * ビューにしているセル画像数を返す
 */
	public int visibleCellNum() {
		int number = 0;
		for (int cell = 0; cell < cellImages.length; cell++)
			if (cellImages[cell] != null)
				if (cellImages[cell].view == true)
					number++;
		return number;
	}
/*
 * 表示画面の生成
 */
	public void createDisplay(int dispW, int dispH) {
		// Frame生成
		dispFrame = new Frame();
		// Closing the window ends the whole JVM, not just this frame.
		dispFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		dispFrame.setSize(dispW + 6, dispH + 20);
		// 表示パネル生成
		disp = new callerexDisplay(dispW, dispH);
		dispFrame.add(disp);
		// The thread is created here but started only at the end, after both buffers and their
		// Graphics exist.
		dispThread = new Thread(disp);

		//フレーム表示
		dispFrame.setVisible(true);

		//背景イメージ
		disp_buf00 = new BufferedImage(dispW, dispH, BufferedImage.TYPE_INT_BGR);
		// TYPE_INT_BGR has no alpha channel, so the composite is opaque; cell transparency only
		// affects what shows through between cells.
		gdb00 = disp_buf00.getGraphics();

		//スライド移動後
		disp_buf02 = new BufferedImage(dispW, dispH, BufferedImage.TYPE_INT_BGR);
		gdb02 = disp_buf02.getGraphics();

		//画面表示スレッド開始
		dispThread.start();
	}
/*
 * 表示画面の廃棄
 */
	public void dispose() {
		dispFrame.dispose();
	}

/*
 * 表示セルイメージを書き込んでおく
 */
	public void drawImageBuf() {
		//黒で塗り潰し
		Graphics g = gdb00;
		// Clearing to black first keeps cells hidden since the last frame from lingering. Cells
		// are painted in ascending index order, scaled to their display rectangle, with text drawn
		// over each image.
		g.setColor(Color.black);
		g.fillRect(0, 0, disp_buf00.getWidth(), disp_buf00.getHeight());

		//各画像の描き込み
		for (int i = 0; i < cellImages.length; i++)
			if (cellImages[i] != null)
				if (cellImages[i].view == true) {
					callerexImage jimage = cellImages[i];
					//ここで画像のサイズ調整をしている
					g.drawImage(jimage.getImage(), jimage.getX(), jimage.getY(), jimage.getWidth(), jimage.getHeight(),
							disp);
					jimage.drawText(g);
				}
	}

/*
 * 画面スライド用セルイメージを書き込んでおく
 */
	public void drawShiftImageBuf() {
		//黒で塗り潰し
		Graphics g = gdb02;
		// Same as drawImageBuf, but only cells with both view and shiftview set are painted; this
		// buffer is the second image passed to the panel.
		g.setColor(Color.black);
		g.fillRect(0, 0, disp_buf02.getWidth(), disp_buf02.getHeight());

		//各画像の描き込み
		for (int i = 0; i < cellImages.length; i++)
			if (cellImages[i] != null)
				if (cellImages[i].view == true)
					if (cellImages[i].shiftview == true) {
						callerexImage jimage = cellImages[i];
						//ここで画像のサイズ調整をしている
						g.drawImage(jimage.getImage(), jimage.getX(), jimage.getY(), jimage.getWidth(), jimage.getHeight(),
								disp);
						jimage.drawText(g);
					}
	}

	/*
	 * スライド元ビューセルの指定
	 */
		public void setShiftView(int view_cell) {
			if (cellImages[view_cell] != null)
				cellImages[view_cell].shiftview = true;
		}
	/*
	 * スライド先ビューセルの指定
	 */
		public void setShiftHide(int hide_cell) {
			if (cellImages[hide_cell] != null) {
				cellImages[hide_cell].shiftview = false;
				System.out.println("setShiftHide:hide_cell=" + hide_cell + ":" + cellImages[hide_cell].shiftview);
			}
		}
/*
 * セル表示位置コードを整数値に変換する
 */
	public int getPositionCode(String positionCode) {
		// Trimmed and lower-cased, so " _Center " matches. An unknown keyword yields 0, which
		// changePosition treats as pixel 0.
		String pCode = positionCode.trim().toLowerCase();
		if (positionMap.containsKey(pCode))
			return positionMap.get(pCode)[0];
		else
			return 0;
	}

/*
 * 表示セルの位置コードを座標に変換
 */
	public Point changePosition(int cell, int x, int y) {
		// Only horizontal codes are converted here, using the cell's current width: with
		// disp.width 800 and a cell width of 200, POS_CENTER gives 300 and POS_RIGHT gives 600. A
		// vertical code passed as x is left unconverted.
		switch (x) {
		case POS_CENTER:
			x = (disp.width - cellImages[cell].getWidth()) / 2;
			break;
		case POS_RIGHT:
			x = disp.width - cellImages[cell].getWidth();
			break;
		case POS_LEFT:
			x = 0;
			break;
		}
		// Vertical codes use the cell's current height: with disp.height 600 and a cell height of
		// 100, POS_MIDDLE gives 250 and POS_LOWER gives 500.
		switch (y) {
		case POS_MIDDLE:
			y = (disp.height - cellImages[cell].getHeight()) / 2;
			break;
		case POS_LOWER:
			y = disp.height - cellImages[cell].getHeight();
			break;
		case POS_UPPER:
			y = 0;
			break;
		}
		return new Point(x, y);
	}

/*
 * 表示するイメージを画面に書き込む
 */
	public void viewDisplay() {
		// Both buffers are rebuilt on every call, so the panel always receives the current cell
		// state.
		drawImageBuf();
		drawShiftImageBuf();
		disp.viewDisplay(disp_buf00, disp_buf02);
	}

/*
 * 表示ビット指定＆表示セルを画面に書き込む
 */
	public void viewDisplay(String viewBits) {
		// View bits are applied before drawing so they take effect in this same frame.
		setCellView(viewBits);
		drawImageBuf();
		drawShiftImageBuf();
		disp.viewDisplay(disp_buf00, disp_buf02);
	}

/*
 * 表示用ウィンドウサイズの設定
 */
	public void setDisplaySize(int width, int height) {
		//旧画面を廃棄して再度画面生成
		dispose();
		// cellImages is untouched, so cells survive; disp, dispThread and both buffers are
		// replaced by new objects.
		createDisplay(width, height);
	}

/*
 * トランジション指定＆表示セルを画面に書き込む
 */
	public void transitionDisplay(String transitionCommand) {
		// The transition command string is interpreted by the panel; this class only prepares the
		// two buffers.
		drawImageBuf();
		drawShiftImageBuf();
		disp.transitionDisplay(disp_buf00, disp_buf02, transitionCommand);
	}

/*
 * トランジション指定＆表示ビット指定＆表示セルを画面に書き込む
 */
	public void transitionDisplay(String viewBits, String transitionCommand) {
		setCellView(viewBits);
		drawImageBuf();
		drawShiftImageBuf();
		disp.transitionDisplay(disp_buf00, disp_buf02, transitionCommand);
	}

/*
 * コマンド文字列からコードを取得
 */
	public int getTransitionCode(String transitionCommand) {
		return disp.getTransitionCode(transitionCommand);
	}

/*
 * 表示セルイメージの数を指定
 */
	public void setCellNumber(int cell_num) {
		// Replaces the whole array, dropping every existing cell.
		cellImages = new callerexImage[cell_num];
	}

/*
 * 表示セルオブジェクトにファイルイメージを展開
 */
	public boolean setCellImage(int cell, String filename) {
		// Creates the cell on demand at 0,0. If loading then fails, the cell remains without an
		// image but with view false, so drawImageBuf skips it.
		if (cellImages[cell] == null) {
			cellImages[cell] = new callerexImage();
			cellImages[cell].setPoint(0, 0);
		}
		BufferedImage disp_buf = loadImage(filename, disp);
		if (disp_buf == null)
			return false;
		// setImage resets position, size, text and visibility, so setCellPosition, setCellSize and
		// the text calls must come after it.
		cellImages[cell].setImage(disp_buf, disp);
		cellImages[cell].setFileName(filename);
		return true;
	}

/*
 * 表示セルオブジェクトのRGB画像の透明色設定
 */
	public void setTransColor(int cell, int rgb) {
		if (cellImages[cell] != null)
			cellImages[cell].setTransColor(rgb);
	}

	public void setTransColor(int cell, int rgb, int alpha) {
		if (cellImages[cell] != null)
			cellImages[cell].setTransColor((alpha << 24) | (rgb & 0x00FFFFFF));
	}

	public void setTransColor(int cell, int srcX, int srcY, int alpha) {
		// The key colour is sampled from the cell's own pixel at srcX, srcY.
		if (cellImages[cell] != null)
			cellImages[cell].setTransColor(srcX, srcY, alpha);
	}

/*
 * 表示セルオブジェクトの表示位置指定
 */
	public void setCellPosition(int cell, int x, int y) {
		// Position codes are resolved against the cell's current size, so call setCellSize first
		// when centring or aligning right or bottom.
		if (cellImages[cell] != null) {
			Point point = changePosition(cell, x, y);
			cellImages[cell].setPoint(point);
		}
	}

/*
 * 表示セルオブジェクトの表示サイズ指定
 */
	public void setCellSize(int cell, int width, int height) {
		// Changes only the drawn size; the image is scaled at draw time.
		if (cellImages[cell] != null)
			cellImages[cell].setSize(width, height);
	}

/*
 * 表示セルオブジェクトに単色キャンバス設定
 */
	public void setCellCanvas(int cell, int width, int height, int rgb) {
		if (cellImages[cell] == null) {
			cellImages[cell] = new callerexImage();
			cellImages[cell].setPoint(0, 0);
		}
		// A fresh cell always replaces any previous one at this index, dropping its image, text
		// and transparency; setCanvas leaves it at 0,0 and hidden.
		cellImages[cell] = new callerexImage();
		cellImages[cell].setCanvas(width, height, rgb);
	}

/*
 * 表示セルイメージにテキスト書式設定
 */
	public void setCellTextParameter(int cell, String fontName, String fontStyle, int fontSize, int fontColor) {
		if (cellImages[cell] != null) {
			// The match is case-sensitive here, unlike setTextFont. Empty or unknown styles give
			// 0, the same value as Font.PLAIN.
			int style = 0;
			if (fontStyle.length() == 0)
				style = 0;
			else if (fontStyle.equals("plain"))
				style = Font.PLAIN;
			else if (fontStyle.equals("italic"))
				style = Font.ITALIC;
			else if (fontStyle.equals("bold"))
				style = Font.BOLD;
			else
				style = 0;

			// setTextParam resets the text to empty, so setCellText must be called afterwards.
			cellImages[cell].setTextParam(fontName, style, fontSize, fontColor);
		}
	}

/*
 * 表示セルイメージにテキスト設定
 */
	public void setCellText(int cell, String str) {
		if (cellImages[cell] != null) {
			// The centred text position is computed from the cell's size now and is not recomputed
			// after a later setCellSize.
			cellImages[cell].setText(str);
		}
	}

/*
 * 表示ビットの設定
 */

	public void setCellView(String viewBits) {
		// Character i controls cell i: '0' hides, '1' shows, and any other character leaves the
		// cell unchanged, e.g. "1-0" shows cell 0, keeps cell 1 and hides cell 2. Characters
		// beyond the cell count are ignored.
		for (int cell = 0; cell < viewBits.length() && cell < cellImages.length; cell++) {
			char bit = viewBits.charAt(cell);
			if (cellImages[cell] != null) {
				if (bit == '0')
					cellImages[cell].setView(false);
				else if (bit == '1')
					cellImages[cell].setView(true);
			}
		}
	}

	public void setCellView(int viewbit) {
		// Bit i controls cell i, least significant bit first, for at most 32 cells. For example, 5
		// (binary 101) shows cells 0 and 2 and hides cell 1 and cells 3 to 31.
		for (int cell = 0; cell < 32 && cell < cellImages.length; cell++) {
			int bit = viewbit & 1;
			if (cellImages[cell] != null) {
				if (bit == 0)
					cellImages[cell].setView(false);
				else if (bit == 1)
					cellImages[cell].setView(true);
			}
			viewbit >>= 1;
		}
	}

	public void setCellView(int cell, int bit) {
		// Only the upper bound is checked; bit values other than 0 and 1 are ignored.
		if (cell < cellImages.length)
			if (cellImages[cell] != null) {
				if (bit == 0)
					cellImages[cell].setView(false);
				else if (bit == 1)
					cellImages[cell].setView(true);
			}
	}

	public void setCellView(int cell, String bit) {
		if (cell < cellImages.length)
			if (cellImages[cell] != null) {
				// Accepts "true" or "false" in any case with surrounding spaces; anything else
				// leaves the view flag unchanged.
				if (bit.trim().toLowerCase().equals("false"))
					cellImages[cell].setView(false);
				else if (bit.trim().toLowerCase().equals("true"))
					cellImages[cell].setView(true);
			}
	}

/*
 * 表示画面に対してフォント色設定
 */
	public void setFontColor(int cell, int color) {
		disp.setFontColor(cell, color);
	}


/*
 * 表示画面に対するテキストフォント設定
 */
	public void setTextFont(String fontname, String fontStyle, int fontSize) {
		// A blank name, blank style or size 0 each fall back to the matching part of the panel's
		// current font; an unknown style falls back to plain.
		String fName = fontname.trim();
		String fStyle = fontStyle.trim().toLowerCase();
		int style = 0;
		int size = fontSize;

		if (fName.length() == 0)
			fName = disp.textFont.getFontName();
		if (fStyle.length() == 0)
			style = disp.textFont.getStyle();
		else {
			if (fStyle.equals("plain"))
				style = Font.PLAIN;
			else if (fStyle.equals("italic"))
				style = Font.ITALIC;
			else if (fStyle.equals("bold"))
				style = Font.BOLD;
			else
				style = 0;
		}
		if (size == 0)
			size = disp.textFont.getSize();
		disp.setTextFont(new Font(fName, style, size));
	}

	//テキスト描画エリアの設定
	public void setTextArea(int x, int y, int width, int height) {
		disp.setTextArea(x, y, width, height);
	}

	//テキスト描画間隔の設定
	public void setTextInterval(int ms, int count) {
		disp.setTextInterval(ms, count);
	}

	//テキスト描画
	public void drawText(String s) {
		disp.drawText(s);
	}

	//テキスト描画( msec：一文字の描画間隔 )
	public void drawWaitText(String s, int msec) {
		disp.drawWaitText(s, msec);
	}

/*
 * 選択ルーチン
 */
 /*
 * 選択肢エリアと横・縦のボタン数、間隔をもとにボタン配列を算出
 * Rectangleの配列を表示画面に設定
 */

	public void calcSelectButton(Rectangle area, int xx, int yy, int dx, int dy) {
		// Buttons fill the area row by row. For example, width 640, xx 3 and dx 10 give btnW
		// (640-20)/3 = 206, at x offsets 0, 216 and 432. If the gaps leave a negative size, the
		// gaps are dropped. xx and yy must be positive, or the division throws
		// ArithmeticException.
		int btnN = xx * yy;
		int btnW = (area.width - (dx * (xx - 1))) / xx;
		int btnH = (area.height - (dy * (yy - 1))) / yy;
		if (btnW < 0) {
			btnW = area.width / xx;
			dx = 0;
		}
		if (btnH < 0) {
			btnH = area.height / yy;
			dy = 0;
		}
		Rectangle[] rectN = new Rectangle[btnN];

		int idx = 0;
		int sy = area.y;
		for (int j = 0; j < yy; j++) {
			int sx = area.x;
			for (int i = 0; i < xx; i++) {
				rectN[idx] = new Rectangle(sx, sy, btnW, btnH);
				idx++;
				sx += btnW + dx;
			}
			sy += btnH + dy;
		}
		disp.setSelectButton(rectN);
	}

///////////////////////////////////////////////////////////////////
/*
 * 選択肢コマンド受け側
 */
	public void setSelectParam(Vector<String> selectText) {
		int num = selectText.size();
		disp.setSelectArea(selectArea00);
		disp.setSelectColor(selectColor00);
		disp.setSelectText(selectText, 0, num);
		// Buttons are recomputed when there are none yet or fewer than the choices. The layout is
		// a single row when the area is wider than tall, otherwise a single column.
		if (disp.selectbtn == null || disp.selectbtn.length < num) {
			if (selectArea00.width > selectArea00.height)
				calcSelectButton(selectArea00, num, 1, 0, 0);
			else
				calcSelectButton(selectArea00, 1, num, 0, 0);
		}
		disp.selectClick();
	}

/*
 * 選択肢コマンド受け側（エリア長方形設定）
 */
	public void setSelectArea(int selectX0, int selectY0, int selectW0, int selectH0) {
		// One button covering the whole area.
		selectArea00 = new Rectangle(selectX0, selectY0, selectW0, selectH0);
		disp.setSelectArea(selectArea00);
		calcSelectButton(selectArea00, 1, 1, 0, 0);
	}
/*
 * 選択肢コマンド受け側（エリア長方形＆ボタン数指定）
 */
	public void setSelectArea(int selectX0, int selectY0, int selectW0, int selectH0, int dx, int dy) {
		selectArea00 = new Rectangle(selectX0, selectY0, selectW0, selectH0);
		disp.setSelectArea(selectArea00);
		// dx and dy are passed as the column and row counts, with no spacing between buttons.
		calcSelectButton(selectArea00, dx, dy, 0, 0);
	}
/*
 * 選択肢コマンド受け側（エリア長方形＆ボタン数＆間隔指定）
 */
	public void setSelectArea(int selectX0, int selectY0, int selectW0, int selectH0, int dx, int dy, int sepx, int sepy) {
		selectArea00 = new Rectangle(selectX0, selectY0, selectW0, selectH0);
		disp.setSelectArea(selectArea00);
		calcSelectButton(selectArea00, dx, dy, sepx, sepy);
	}
/*
 * 選択肢コマンド受け側
 */
	public void setSelectColor(int color0, int color1, int color2, int edge) {
		selectColor00 = new int[4];
		selectColor00[0] = color0;
		selectColor00[1] = color1;
		selectColor00[2] = color2;
		selectColor00[3] = edge;
		disp.setSelectColor(selectColor00);
	}
/*
 * 選択肢ボタン番号を取得
 */
	public int getSelectButton() {
		return disp.selectButton;
	}

/*
 * 選択肢テキストを取得
 */
	public String getSelectText() {
		return disp.selectText;
	}

/*
 * 次のセル選択処理へ移行
 */
	public void cellClick() {
		disp.cellClick();
	}

/*
 * セル選択を取得
 * 選択なしなら-1
 */
	public int getSelectCell() {
		// The cell under the release point must match the cell under the press point. On a
		// mismatch, such as dragging off a cell, the panel is re-armed with cellClick and -1 is
		// returned; a press and release both outside any cell return -1 without re-arming.
		int selcell = checkCellClick(disp.releasex, disp.releasey);
		//セルクリック座標が押し時と離し時で異なるとき選択なし
		if (selcell != checkCellClick(disp.pressx, disp.pressy)) {
			disp.cellClick();
			return -1;
		} else
			return selcell;
	}
}
