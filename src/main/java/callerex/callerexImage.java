/*
 * Holds one display cell: an alpha-capable copy of a loaded image or a solid canvas, the rectangle
 * it is drawn into (which may differ from the image size), visibility flags, optional centred
 * outlined text, and the transparency colours applied so far. Transparency rewrites matching
 * pixels in place. Click testing maps screen coordinates back to image pixels and rejects fully
 * transparent ones. setImage and setCanvas reset position, text and visibility, so they come
 * before other setters, and setTextParam must precede setText.
 */
package callerex;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class callerexImage {
	//透過色ベクタ
	private Vector<int[]> transColors;
	//表示イメージRGBデータ
	private BufferedImage image;
	//実際にセルに表示させるサイズ及び位置
	private Rectangle posSize;
	//イメージファイル名
	private String filename;
	//表示にするかのフラグ
	boolean view;
	//画面スライド移動イメージにするかのフラグ
	boolean shiftview;

	//テキストデータ
	private String text;
	/**
	 * The text fields stay null until setTextParam; drawText draws nothing while any of them is
	 * null.
	 */
	private Font txtFont;
	private Point txtPos;
	private Color txtColor;

/*
 * コンストラクタ
 */
	public callerexImage(){
		resetTransColor();
		posSize = new Rectangle();
		view = false;
		// shiftview defaults to true, so a new cell appears in the slide buffer unless excluded.
		shiftview = true;

		text = null;
		txtFont = null;
		txtColor = null;
		txtPos = null;
	}

/*
 * 表示セルイメージ登録
 */
	public void setImage(BufferedImage img_buf, ImageObserver obs){
		//透過色ベクタクリア
		resetTransColor();

		//表示位置（とサイズ）指定も行う
		posSize.x = 0;
		posSize.y = 0;
		posSize.width = img_buf.getWidth();
		posSize.height = img_buf.getHeight();

		// A 4-byte ABGR copy gives the image an alpha channel, which setTransColor requires before
		// it will modify pixels.
		image = new BufferedImage(posSize.width, posSize.height, BufferedImage.TYPE_4BYTE_ABGR);
		image.getGraphics().drawImage(img_buf, 0, 0, obs);

		//テキストデータ削除
		text = null;
		txtFont = null;
		txtColor = null;
		txtPos = null;

		//デフォルトは非表示
		view = false;
		shiftview = true;
	}
/*
 * 単色キャンバス作成
 */
	public void setCanvas(int width, int height, int rgb){
		//サイズ（と位置）指定
		posSize.x = 0;
		posSize.y = 0;
		posSize.width = width;
		posSize.height = height;

		image = new BufferedImage(posSize.width, posSize.height, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics g = image.getGraphics();
		// Color(int) ignores the alpha byte, so the canvas starts fully opaque.
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, width, height);

		//テキストデータ削除
		text = null;
		txtFont = null;
		txtColor = null;
		txtPos = null;

		//デフォルトは非表示
		view = false;
		shiftview = true;
	}

/*
 * イメージ取り出し
 */
	public BufferedImage getImage(){
		return image;
	}
	/*
	 * イメージファイル名
	 */
		public void setFileName(String filename){
			this.filename = filename;
		}
/*
 * 表示位置の設定
 */
	public void setPoint(int x, int y){
		posSize.x = x;
		posSize.y = y;
	}
	public void setPoint(Point pnt){
		posSize.x = pnt.x;
		posSize.y = pnt.y;
	}

/*
 * 表示サイズの設定
 */
	public void setSize(int width, int height){
		posSize.width = width;
		posSize.height = height;
	}
/*
 * 表示テキストの設定
 */
	public void setTextParam(String fontname, int style, int size, int rgb){
		txtFont = new Font(fontname, style, size);
		txtColor = new Color(rgb);

		// Empty text makes drawText skip drawing until setText supplies a string.
		text = "";
	}

	public void setText(String text){
			this.text = text;
			//中央揃え
			Graphics g = image.getGraphics();
			g.setFont(txtFont);
			FontMetrics fonmet = g.getFontMetrics(txtFont);
			// Centres within the display rectangle: width 200 with a string width of 80 gives x
			// 60; height 100 with a font height of 20 gives baseline (100+20)/2 - 5 = 55. Requires
			// setTextParam first so txtFont is set.
			int textPosX = (posSize.width - fonmet.stringWidth(text)) / 2;
			int textPosY = (posSize.height + fonmet.getHeight()) / 2;
			textPosY -= fonmet.getHeight() / 4;
			txtPos = new Point(textPosX,textPosY);
	}

/*
 * 表示テキスト描写
 */
	public void drawText(Graphics g){
		if(text == null || txtFont == null || txtColor == null)
			return;
		if(text.trim().length() == 0)
			return;
		// txtPos is relative to the cell, so moving the cell moves the text with it.
		int x = posSize.x + txtPos.x;
		int y = posSize.y + txtPos.y;
		g.setFont(txtFont);
		// Four white copies offset one pixel diagonally form an outline, then the coloured text is
		// drawn on top.
		g.setColor(Color.WHITE);
		g.drawString(text, x + 1, y + 1);
		g.drawString(text, x - 1, y + 1);
		g.drawString(text, x + 1, y - 1);
		g.drawString(text, x - 1, y - 1);
		g.setColor(txtColor);
		g.drawString(text, x, y);
	}

/*
 * ビューフラグ設定
 */
	public void setView(boolean visible){
		view = visible;
	}
	public void setShiftView(boolean visible){
		shiftview = visible;
	}

	public int getX(){
		return posSize.x;
	}
	public int getY(){
		return posSize.y;
	}
	public int getWidth(){
			return posSize.width;
	}
	public int getHeight(){
			return posSize.height;
	}
	public boolean getView(){
				return view;
	}
	public boolean getShiftView(){
					return shiftview;
	}

/*
 * 透過色の設定
 * int： 0xAARRGGBB
 */
	public void setTransColor(int rgb){
		// Only images with a translucent colour model are changed; images built by setImage or
		// setCanvas qualify.
		if(image.getColorModel().getTransparency() == Transparency.TRANSLUCENT){
			int[] rgba = new int[1];
			rgba[0] = rgb;
			transColors.add(rgba);
			setTransImage(rgb);
		}
	}
	public void setTransColor(int srcX, int srcY, int alpha){
		// Keeps the sampled pixel's RGB and replaces only its alpha.
		setTransColor((image.getRGB(srcX, srcY) & 0x00FFFFFF) | alpha << 24);
	}

	public void setTransColor(int rgb, int alpha){
		setTransColor((rgb & 0x00FFFFFF) | alpha << 24);
	}

	public void setTransColors(Vector<int[]> transColor0){
		for(int color = 0; color < transColor0.size(); color++){
			transColors.add(transColor0.get(color));
			// Only the first element of each entry is used, as an 0xAARRGGBB value.
			setTransImage(transColor0.get(color)[0]);
		}
	}
	public void resetTransColor(){
		transColors = new Vector<int[]>();
	}
	/**
	 * Pixels are matched on RGB alone and overwritten with the full value including alpha; e.g.
	 * 0x00FFFFFF makes every white pixel fully transparent. A later call with the same RGB can
	 * change them again.
	 */
	public void setTransImage(int rgb){
			int width = image.getWidth();
			int height = image.getHeight();

			int seekColor = rgb & 0x00FFFFFF;
			for(int stepY = 0; stepY < height; stepY++)
				for(int stepX = 0; stepX < width; stepX++)
					if((image.getRGB(stepX, stepY) & 0x00FFFFFF) == seekColor)
						image.setRGB(stepX, stepY, rgb);
	}
/*
 * セルイメージの座標クリック確認
 */
	public boolean checkImageClick(int x0, int y0){
		//表示されていないとき当然クリックは当たらない
		if(view == false)
			return false;

		//領域外では外す
		if( posSize.contains(x0, y0) == false)
			return false;

		//画像上での相対座標
		x0 -= posSize.x;
		// When the display size differs from the image size, the relative click is scaled back to
		// image pixels, e.g. drawn width 400 over an image width of 200 maps x 150 to 75.
		y0 -= posSize.y;
		//イメージと実画像サイズが異なるとき補正
		if(posSize.width != image.getWidth())
			x0 = x0 * image.getWidth() / posSize.width;
		if(posSize.height != image.getHeight())
			y0 = y0 * image.getHeight() / posSize.height;

		//領域外参照は不正
		if(x0 < 0 || x0 >= image.getWidth())
			return false;
		if(y0 < 0 || y0 >= image.getHeight())
			return false;

		//透明部は外す
		int alpha = image.getRGB(x0, y0) >> 24;
		// The arithmetic shift makes alphas of 0x80 and above negative, but only zero is tested,
		// so only fully transparent pixels miss.
		if (alpha == 0)
			return false;

		return true;
	}

	//設定情報を文字列で表示
	@Override
	public String toString(){
		// Format: filename, x, y, width, height, view and shiftview as 1 or 0, then the
		// transparency colours in hex, concatenated with no separator.
		StringBuffer str = new StringBuffer();
		str.append("(");
		str.append(filename); str.append(" ");
		str.append(posSize.x); str.append(" ");
		str.append(posSize.y); str.append(" ");
		str.append(posSize.width); str.append(" ");
		str.append(posSize.height); str.append(" ");
		if(view)
			str.append("1 ");
		else
			str.append("0 ");
		if(shiftview)
			str.append("1 ");
		else
			str.append("0 ");
		for(int i = 0; i < transColors.size(); i++)
			str.append(Integer.toHexString(transColors.get(i)[0]));
		str.append(")");

		return str.toString();
	}
}
