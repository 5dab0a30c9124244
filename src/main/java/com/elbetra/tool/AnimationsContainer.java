/*
 * Plays a looping frame-by-frame image sequence on an ImageView, where each frame has its own
 * delay and fades in and out. convertToCollection pairs resource ids with delays, and createAnim
 * wraps them in a FramesSequenceAnimation. Its start posts a runnable on a Handler that
 * reschedules itself, steps the frame index in a circle, decodes the frame into a reused bitmap
 * where it can, and applies an alpha fade. stop only clears a flag: the runnable sees it on its
 * next tick, ends, and notifies the OnAnimationStoppedListener.
 */
package com.elbetra.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public class AnimationsContainer {
	
	
		   public int FPS;   // 每秒多少帧
		   private static AnimationsContainer mInstance;
		  
		   /** 初始化动画 */
		   private AnimationsContainer() {
		       FPS = 30;
		   }
		  
		   public static AnimationsContainer getInstance() {
		       if (mInstance == null)
		           mInstance = new AnimationsContainer();
		       return mInstance;
		   }
		   
		   /**
		    * delayTime needs at least as many entries as resId, or this throws
		    * ArrayIndexOutOfBoundsException; empty arrays give an empty result.
		    */
		   public AnimationsCollection[] convertToCollection(int[] resId,int[] delayTime){
			   AnimationsCollection[] coll = new  AnimationsCollection[resId.length];
			   for(int i=0;i<resId.length;i++){
				   AnimationsCollection col = new AnimationsContainer.AnimationsCollection();
				   col.setResId(resId[i]);
				   col.setDelayTime(delayTime[i]);
				   coll[i]=col;
			   }
			   return coll;
		   }
		   
		   // 创建动画
		   public FramesSequenceAnimation createAnim(ImageView imageView, AnimationsCollection[] collection , Point size) {
		       return new FramesSequenceAnimation(imageView, collection,size);
		   }
		   
		  
		   /**帧动画*/
		   public class FramesSequenceAnimation {
			  
			   AnimationsCollection[] mCollection;
		       private int mIndex; // 当前帧动画
		       private boolean mShouldRun; // 开始/停止动画标识
		       private boolean mIsRunning; // 动画是否运行标识
		       private SoftReference<ImageView> mSoftReferenceImageView; // 图像视图的软引用
		       private Handler mHandler; // 动画的Handler
		       int delayTime;	//	当前帧间隔时间
		       private Point screenSize; 
		        
		       private BitmapFactory.Options mBitmapOptions;
		       private Bitmap mBitmap = null;
		        
		       private OnAnimationStoppedListener mOnAnimationStoppedListener; //	动画监听
			   /**
			    * collection must hold at least one frame. Frame 0 is shown at once, and mIndex
			    * starts at -1 so the first getNext also returns frame 0.
			    */
			   public void init(ImageView imageView, AnimationsCollection[] collection , Point size) {
				   mHandler = new Handler();
				   mIndex = -1;
		           mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
		           mShouldRun = false;
		           mIsRunning = false;		           
		           mCollection= collection;
		           screenSize = size;
		           imageView.setImageResource(mCollection[0].resId);
		           delayTime = mCollection[0].delayTime;
		           
		           // The cast needs the first frame's drawable to be a BitmapDrawable. A mutable
		           // bitmap of the same size and config becomes inBitmap, so later decodes write
		           // into it instead of allocating a new bitmap.
		           if (Build.VERSION.SDK_INT >= 11) {
		        	   // 复用同尺寸的位图解码后续帧
		        	   Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		               int width=bmp.getWidth();
		               int height = bmp.getHeight();
		               
		               Bitmap.Config config = bmp.getConfig();
		               mBitmap = Bitmap.createBitmap(width, height, config);
		               mBitmapOptions = new BitmapFactory.Options();
		               mBitmapOptions.inBitmap = mBitmap;
		               mBitmapOptions.inMutable = true;
		               mBitmapOptions.inSampleSize = 1;
		           }
			   }
		       
		       public FramesSequenceAnimation(ImageView imageView, AnimationsCollection[] collection, Point size) {
		             init(imageView, collection,size);
		       }
		       /** 获取下一帧动画 */
		       private int getNext() {
		           mIndex++;
		           if (mIndex >= mCollection.length)
		               mIndex = 0;
		           return mCollection[mIndex].resId;
		       }
		     
		       /** start Sequence Animation */
		       public synchronized void start() {
		           // The flag is set before the running check, so calling start after stop, while
		           // a tick is still pending, cancels the stop and the loop keeps going.
		           mShouldRun = true;
		           if (mIsRunning)
		               return;
		           Runnable runnable = new Runnable() {
		               @Override
		               public void run() {
		                   ImageView imageView = mSoftReferenceImageView.get();
		                   // Also reached when the ImageView has been garbage collected, which
		                   // ends the loop and still notifies the listener.
		                   if (!mShouldRun || imageView == null) {
		                       mIsRunning = false;
		                       if (mOnAnimationStoppedListener!=null) {
			                	   mOnAnimationStoppedListener.AnimationStopped();
			                   }
		                       return;
		                   }
		                   mIsRunning = true;
		                   // Scheduled with the delay still held from the previous frame; the new
		                   // frame's delay, read just below, sets this tick's fade and the
		                   // interval after the next tick.
		                   mHandler.postDelayed(this, delayTime);
		                     
		                   // While the view is hidden, ticks keep coming but the index does not
		                   // advance.
		                   if (imageView.isShown()) {
		                       int imageRes = getNext();
		                       delayTime = mCollection[mIndex].delayTime;
		                       if (mBitmap!= null) { // so Build.VERSION.SDK_INT >= 11
		                           Bitmap bitmap = null;
		                           try {
		                        	 
		                        	   bitmap =	BitmapFactory.decodeResource(imageView.getResources(), imageRes,mBitmapOptions);

		                           } catch (Exception e) {	
		                        	   e.printStackTrace();
		                           }
		                           // If decoding into the reused bitmap throws or returns null,
		                           // the frame is loaded from its resource, and mBitmap is
		                           // recycled and nulled, so every later frame of this animation
		                           // takes the plain path.
		                           if (bitmap != null) {
		                        	   imageView.setImageBitmap(bitmap);
		                           } else {
		                        	   imageView.setImageResource(imageRes);
		                        	   mBitmap.recycle();
		                        	   mBitmap = null;
		                           }
		                       } else {
		                           imageView.setImageResource(imageRes);
		                       }  
		                       setAnimation(imageView);	                       
		                   
		                   } 
		               }
		           };
		           mIsRunning = true;
		           mHandler.post(runnable);   //	开始
		       }
		     
		       /**暂停动画*/
		       public synchronized void stop() {
		           // The pending tick ends the loop, so the listener fires up to one delay later.
		           mShouldRun = false;
		       }
		       
		       /**
		        * Fades each frame from 0.3 to full alpha over the first half of its delay and back
		        * to 0.3 over the second: 200 ms gives two 100 ms fades. Any animation already on
		        * the view must be an AnimationSet.
		        */
		       private void setAnimation(ImageView imageView){
		    	      
		    	    
		    	    // Cancels the previous frame's fade so fades don't stack on the view.
		    	    AnimationSet anim = (AnimationSet) imageView.getAnimation();
		    	    if(anim != null){
		    	    	 anim.cancel(); 
		    	    }
		    		Animation alphaAnimationIn = new AlphaAnimation(0.3f, 1.0f);
		    		alphaAnimationIn.setInterpolator(new DecelerateInterpolator());
		    		// Integer halving: a 201 ms delay gives two 100 ms halves.
		    		alphaAnimationIn.setDuration((long)(delayTime/2));
		    		
		    		Animation alphaAnimationOut = new AlphaAnimation(1.0f, 0.3f);
		    		alphaAnimationOut.setInterpolator(new AccelerateInterpolator());
		    		alphaAnimationOut.setStartOffset(delayTime/2);
		    		alphaAnimationOut.setDuration((long)(delayTime/2));
		    		LogUtil.i("", "delayTime "+delayTime);
		    		AnimationSet animation = new AnimationSet(false);
		    		animation.addAnimation(alphaAnimationIn);
		    		animation.addAnimation(alphaAnimationOut);
		    		// -1 (Animation.INFINITE) asks for endless repeats; the next frame's call
		    		// cancels this set.
		    		animation.setRepeatCount(-1);
		    		imageView.setAnimation(animation);
		    		animation.start();
		       
		       }
		   		
		   }
		   
		   /**
		    * Holds one frame: a drawable resource id and how long to show it, in the milliseconds
		    * passed to postDelayed.
		    */
		   public static class AnimationsCollection{
			   int resId;
			   int delayTime;
			public int getResId() {
				return resId;
			}
			public void setResId(int resId) {
				this.resId = resId;
			}
			public int getDelayTime() {
				return delayTime;
			}
			public void setDelayTime(int delayTime) {
				this.delayTime = delayTime;
			}
			   
		   }
		  
		   
		   

}
