/*
 * Animates face sprites on a custom canvas and scores them as they pass through a hit zone.
 * addFace builds a Sprite from one of the sixteen loaded frame bitmaps and sets running. onDraw
 * then keeps redrawing itself through updateTimes' invalidate: it judges each sprite once the
 * sprite is in the hit zone, moves it by elapsed time and drops finished ones. judgeSprite keeps
 * the perfect, greet, ok and combo counts and pushes each score to the OnFaceListener, and
 * reportStats sends the totals. A frame set must be loaded with loadFaceSet before addFace;
 * otherwise getFrame returns null and no sprite is added.
 */
package com.yx.shakeface.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.yx.shakeface.FaceJudge;
import com.yx.shakeface.FaceJudge.Result;
import com.yx.shakeface.activity.SfApplication;
import com.yx.shakeface.util.FileLogger;
import com.yx.shakeface.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FaceAnimView extends View {
	private static final String TAG = "FaceAnimView";
	// The bitmaps of the frames we are animating
	private Bitmap[] frames;
	private int selectedFace;
	// The previous time we drew a frame
	private long lastFrameTime;
	
	/**
	 * frameTime and lastFrameTime hold the nanoTime of the two draws before the current one; their
	 * difference drives sprite movement.
	 */
	private long frameTime;
	// The Sprites we are drawing
	private List<Sprite> sprites;
	private List<Sprite> finishedSprites;
	private int screenWidth;
	private int screenHeight;
	/**
	 * A third of the screen height; judgeSprite passes it to FaceJudge.judge along with the
	 * sprite's y.
	 */
	private int regionHeight;

	private OnFaceListener faceListener;
	private long lastNanoTime;
	private int perfectCount;
	private int greetCount;
	private int okCount;
	// 连击
	private int comboCount;
	// 最大连击
	private int maxCombo;
	private boolean running;
	
	/**
	 * Result of the previous judgement; the next judgement's combo depends on it, not on its own
	 * result.
	 */
	private Result lastResult;

	public static interface OnFaceListener {
		public void onScore(int score, int combo);
		public void onStatsChanged(int perfect, int greet, int ok, int maxCombo);
	}

	 public FaceAnimView(Context context,
	 AttributeSet attrs, int defStyle) {
	 super(context, attrs, defStyle);
	 frames = new Bitmap[16];
	 selectedFace = -1;
	 sprites = new ArrayList<FaceAnimView.Sprite>();
	 finishedSprites = new ArrayList<FaceAnimView.Sprite>();
	 initScreenSize();
	 }

	public FaceAnimView(Context context) {
		this(context, null);
	}

	public FaceAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setOnFaceListener(OnFaceListener faceListener){
		this.faceListener = faceListener;
	}

	private void initScreenSize() {
		// Uses the full display size rather than the view's measured size.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		regionHeight = screenHeight / 3;
	}

	public void reset() {
		perfectCount = 0;
		greetCount = 0;
		okCount = 0;
		comboCount = 0;
		maxCombo = 0;
		running = false;
	}

	/**
	 * Adds a falling face; level 1 makes it move twice as fast.
	 */
	public void addFace(int pos, int faceNumber, int level) {
		// faceNumber is 1-based, and numbers outside 1..16 give null; no sprite is added then, but
		// running is still set and a redraw is requested.
		Bitmap faceBitmap = getFrame(faceNumber -1);
		if(faceBitmap != null){
			int[] positions = FaceJudge.computePositions(screenWidth, screenHeight, pos);
			Sprite sprite = new Sprite();
			sprite.bitmap = faceBitmap;
			sprite.faceIndex = faceNumber;
			sprite.x = positions[0];
			sprite.y = positions[1];

			// A negative speed lowers y on every update, so the sprite moves up the screen and is
			// removed once y drops below minus its bitmap height.
			sprite.speedY = -4.12f;
			if (level == 1){
				sprite.speedY = -8.24f;
			}
			
			sprites.add(sprite);
		}
		running = true;
		invalidate();
	}	

	public void setFaceIndex(int index){
		selectedFace = index;
	}
	
	private void updateTimes(long newTime, long lastTime) {
		frameTime = newTime;
		lastFrameTime = lastTime;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!running) {
			return;
		}
		long now = System.nanoTime();
		// Sprites to drop are collected and removed after the loop, because removing from sprites
		// while iterating over it would throw ConcurrentModificationException.
		finishedSprites.clear();
		for (Sprite sprite : sprites) {
			if (sprite == null || sprite.bitmap == null) {
				continue;
			}
			if (sprite.y < -sprite.bitmap.getHeight() || sprite.finished) {// 越过一定范围移除
				finishedSprites.add(sprite);
				continue;
			}

			boolean inHitZone = isInHitZone(sprite);
			// score stays 0 until a judgement gives PERFECT, GREET or OK, so a sprite is judged on
			// every in-zone frame until then; once an in-zone update has lowered alpha, later
			// judgements count no stats.
			if(inHitZone && sprite.score == 0){
				judgeSprite(sprite);
			}
			sprite.draw(canvas, inHitZone);
			// Movement waits until two draws have recorded times; after a start or setPause the
			// first two draws only fill frameTime and lastFrameTime.
			if (lastFrameTime != 0) {
				// elapsed time measured in 60 fps frames
				sprite.update((float) ((this.frameTime - lastFrameTime) * 1.0 / 1.6666666E07), inHitZone);
			}
		}

		for (Sprite sprite : finishedSprites) {
			sprites.remove(sprite);
		}
		
		// Stores this draw's time and requests the next draw, which keeps onDraw looping while
		// running; a gap of 33,333,332 ns between the two preceding draws gives a deltaTime of
		// 2.0.
		updateTimes(now, lastNanoTime);
		lastNanoTime = now;
	}

	private boolean isInHitZone(Sprite sprite) {
		 if (sprite == null || sprite.bitmap == null) {
			 return false;
		 }
		 int height = sprite.bitmap.getHeight();
		 // The sprite counts only while 0 <= y <= screenHeight minus its bitmap height, and only
		 // if it shows the selected face or draw has already set hitFlag; a sprite that has been
		 // hit therefore stays in the zone after selectedFace changes.
		 return ((sprite.y >= 0 && sprite.y <= screenHeight - height)
				 && (sprite.faceIndex == selectedFace || sprite.hitFlag));
	}

	public void setPause() {
		running = false;
		// Clearing both timestamps stops the time spent paused from turning into one large
		// deltaTime on resume.
		lastFrameTime = 0;
		lastNanoTime = 0;
	}

	public void reportStats() {
		if (faceListener != null) {
			faceListener.onStatsChanged(perfectCount, greetCount, okCount, maxCombo);
		}
	}

	private synchronized int judgeSprite(Sprite sprite) {
		// Only a sprite whose alpha is still 255, meaning no in-zone update has faded it yet,
		// changes the counters and the combo and reaches the listener.
		boolean hasStats = sprite.alpha == 255;
		float y = sprite.y;
		if (hasStats) {
			Log.d(TAG, "getDetectLevel y is " + y + "@mRegion is " + regionHeight);
		}
		Result result = FaceJudge.judge(y, regionHeight);

		// the combo continues when the previous judgement was PERFECT or GREET
		if(hasStats){
			if (lastResult == Result.PERFECT || lastResult == Result.GREET) {
                comboCount++;
				maxCombo = comboCount > maxCombo ? comboCount : maxCombo;
            } else {
            	comboCount = 0;
            }
		}else{
			comboCount = 0;
		}
		lastResult = result;
		
		int score = 0;
		if (result == Result.PERFECT) {
			if (hasStats) {
				perfectCount++;
			}
			score = 100;
		} else if (result == Result.GREET) {
			if (hasStats) {
				greetCount++;
			}
			score = 50;
		} else if (result == Result.OK) {
			if (hasStats) {
				okCount++;
			}
			score = 10;
		}
		// Stored on the sprite so that draw shows it as "+score" and onDraw stops judging the
		// sprite once the value is non-zero.
		sprite.score = score;
		if (faceListener != null && hasStats) {
			faceListener.onScore(score, comboCount);
		}
		return score;
	}

	/**
	 * Holds one face's bitmap, position, fade state and hit state; update moves the sprite by
	 * speedY and fades alpha only while it is in the hit zone.
	 */
	private final class Sprite {
		// The bitmap used to draw the sprite
		private Bitmap bitmap;
		// The sprite's position
		private float x;
		private float y;
		// horizontal drift while fading out
		private float driftX;

		private int alpha = 255;
		private float da;
		private float dx;
		private float speedY = -4.12f;
		private boolean finished = false;// 在点中文本消失
		private Paint paint = new Paint();
		/** 是否点中 */
		private boolean hitFlag;
		private int score;
		private int faceIndex;

		/** Create a Sprite with a random horizontal drift */
		public Sprite() {
			paint.setTextSize(60);
			paint.setColor(Color.WHITE);

			da = -3.65625f;
			Log.d(TAG, "da is " + da);
			float df = (new Random().nextFloat() / 3f + 0.9f);
			dx = -df / 24.0f;
		}

		@Override
		public String toString() {
			return "Sprite{x=" + x + ", y=" + y + "}";
		}

		void draw(Canvas canvas, boolean inHitZone) {
			canvas.save();
			// Half sizes via shift, so the bitmap is drawn centred on (x, y).
			int xOffset = bitmap.getWidth() >> 1;
			int yOffset = bitmap.getHeight() >> 1;
			// Drawing in the zone sets hitFlag, which keeps isInHitZone true for this sprite
			// afterwards; the text shares paint, so it fades with the bitmap.
			if (inHitZone && alpha > 0) {
				hitFlag = true;
				canvas.drawText("+"+String.valueOf(score), x-60, y - yOffset - 30, paint);
			}
			// need remove 
			if(alpha == 0){
				// A fully faded sprite is marked here and removed on the next onDraw pass.
				finished = true;
			}
			canvas.drawBitmap(bitmap, x - xOffset, y - yOffset, paint);
			canvas.restore();
		}

		void update(float deltaTime, boolean inHitZone) {
			y += speedY * deltaTime;
			if(inHitZone){
				// With deltaTime 1, the int cast truncates 251.34 to 251 and so on, so each
				// in-zone update lowers alpha by 4 and alpha reaches 0 after 64 updates.
				alpha += da * deltaTime;
				Log.d(TAG, "alpha is " + alpha);
				if (alpha < 0) {
					alpha = 0;
				}
				driftX += dx * deltaTime;
				if (driftX < 0) {
					driftX = 0;
				}
				paint.setAlpha(alpha);
			}else{
				// Outside the zone the sprite is drawn opaque, though the alpha field keeps its
				// faded value.
				paint.setAlpha(255);
			} 
		}
	}

	private Bitmap getFrame(int frameNr) {
		// The bounds check makes an out-of-range face number yield null instead of throwing.
		return (frameNr >= 0 && frameNr < frames.length) ? frames[frameNr] : null;
	}
	
	public void recycleFrames(){
		for (Bitmap bitmap :frames){
			// Entries stay in frames after recycling; a later loadFaceSet overwrites them with new
			// bitmaps.
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}


	public void loadFaceSet(int index){
		// Indices 1 to 5 select bundled drawable sets; any other index is treated as a downloaded
		// set.
		switch (index) {
		case 1:
			loadFrames("blue");
			break;
		case 2:
			loadFrames("uu");
			break;
		case 3:
			loadFrames("luhan");
			break;
		case 4:
			loadFrames("hongdou");
			break;
		case 5:
			loadFrames("yola");
			break;

		default:
			loadFramesFromFile(index);
			break;
		}
	}


	/**
	 * 读取资源图片
	 */
	private void loadFrames(String name) {
		for (int i = 0; i < frames.length; i++) {
			frames[i] = BitmapFactory.decodeResource(getResources(),getFrameResId(name, i +1));
		}
	}
	
	private int getFrameResId(String name, int index){
		// Name "blue" with index 3 gives "ic_face_blue_3", and indexes 1..16 fill frames 0..15;
		// getIdentifier returns 0 when no such drawable exists.
		String resName = "ic_face_"+ name +"_"+ index;
		Resources res = SfApplication.getContext().getResources();
		return res.getIdentifier(resName, "drawable", "com.yx.shakeface");
		
	}

	/**
	 * 读取下载的人脸图片
	 */
	private void loadFramesFromFile(int faceIndex) {
		String dir = StorageUtil.getFaceSubDir(faceIndex);
		// Without a directory or face files, set 1 is loaded instead.
		if(TextUtils.isEmpty(dir) || !StorageUtil.hasFaceFiles(faceIndex)){
			loadFaceSet(1);
			return;
		}
		for (int j = 0; j < FaceJudge.fileNames.length; j++) {
			String facePath = dir + File.separator + FaceJudge.fileNames[j];
			if(new File(facePath).exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				// DENSITY_DEFAULT is 160 and DENSITY_HIGH is 240, so each file is scaled by 1.5; a
				// 100 px wide image becomes 150 px.
				options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
				options.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
				frames[j] = BitmapFactory.decodeFile(facePath, options);
			}else{
				// A missing file is replaced by the matching "blue" frame, so each missing slot
				// still gets a bitmap.
				frames[j] = BitmapFactory.decodeResource(getResources(),getFrameResId("blue", j+1));
				FileLogger.writeCommonLog("face image, decode face file fail,index:"+j);
			}					
		}
	}
}
