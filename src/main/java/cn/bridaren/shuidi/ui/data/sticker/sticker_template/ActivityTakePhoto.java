/*
 * Runs a full-screen camera screen that shows a live preview, takes a photo, crops its center to
 * the head frame's size, saves it as a JPEG in the temp directory and returns that path to the
 * caller. onResume opens the camera, asking for the CAMERA permission if needed, and adds a
 * CameraPreview surface to the container; onPause and onDestroy release both. The surface
 * callbacks choose the preview and picture sizes and start the preview. A capture goes through
 * pictureCallback, which uses decodeAndCrop, writes the file and finishes with RESULT_OK, or with
 * RESULT_CANCELED if writing fails.
 */
package cn.bridaren.shuidi.ui.data.sticker.sticker_template;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@SuppressLint({ "NewApi", "NewApi", "NewApi" })
public class ActivityTakePhoto extends ActivityClearDrawables implements OnClickListener 
{
	// Holds the CameraPreview while a camera is open; releaseCamera empties it so the next
	// openCamera adds a fresh surface.
	private FrameLayout previewContainer;
	// Set by openCamera and set to null by releaseCamera, so it is null whenever the screen is
	// paused or the permission is missing.
	private Camera camera;
	// Assigned in setupListeners, which onCreate runs before any capture can start.
	private Camera.PictureCallback pictureCallback;
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback()
	{
		@Override
		public void onShutter() 
		{

		}
	};
	private File photoFile;
	private Bitmap photoBitmap;
	private CameraPreview cameraPreview;
	
	// Head frame size in pixels, read from dimension resources; decodeAndCrop scales these against
	// the screen size to get the crop size.
	private int frameWidth;
	private int frameHeight;
	
	private View backButton;
	private View switchCameraButton;
	private View captureButton;
	
	// Decodes the JPEG in RGB_565 and turns it 90 degrees, mirroring it for the front camera. It
	// then cuts out a centered region that covers the same fraction of the image as the head frame
	// covers of the screen. The screen size is first normalized so dw is the longer side and dh
	// the shorter, whatever the current orientation.
	private Bitmap decodeAndCrop(byte[] bytedata)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dw = 0, dh = 0;
		if (dm.widthPixels > dm.heightPixels)
		{
			dw = dm.widthPixels;
			dh = dm.heightPixels;
		}
		else
		{
			dw = dm.heightPixels;
			dh = dm.widthPixels;
		}
		
		BitmapFactory.Options doptions = new BitmapFactory.Options();
		doptions.inJustDecodeBounds = false;
		doptions.inPreferredConfig = Config.RGB_565;
		Bitmap sourceBitmap = BitmapFactory.decodeByteArray(bytedata, 0, bytedata.length, doptions);

		Bitmap rotatedBitmap = sourceBitmap;
		if(currentCameraId == frontCameraId)
		{
			rotatedBitmap = rotateAndMirrorBitmap(90, sourceBitmap);
		}
		else 
		{
			rotatedBitmap = rotateBitmap(90, sourceBitmap);
		}
		if(rotatedBitmap!=sourceBitmap && sourceBitmap!=null && !sourceBitmap.isRecycled()) 
		{
		}
	    int dsrcw = rotatedBitmap.getWidth();
	    int dsrch = rotatedBitmap.getHeight();

	    //current camera Screen(width height)
	    int vCameraWidth = 0, vCameraHeight = 0;
		vCameraWidth = dsrcw;
		vCameraHeight = dsrch;

		int hrid = frameWidth;
		int vrid = frameHeight;
		
		// Example: screen 1080x1920 gives dw=1920 and dh=1080; a 540x960 frame on a 1200x1600
		// rotated image gives 540/1080*1200=600 and 960/1920*1600=800.
		int dvsrcw = (int) ( hrid * 1.0f / dh * vCameraWidth);
		//目标的高占的比例
		int dvsrch = (int) (vrid * 1.0f / dw * vCameraHeight);
		// Centers the crop; with the numbers above the offsets are (1200-600)/2=300 and
		// (1600-800)/2=400.
		int dsrcbx = (int) ((vCameraWidth - dvsrcw) / 2.0f);
		int dsrcby = (int) ((vCameraHeight - dvsrch) / 2.0f);

		// 截取中间与头像框对应的区域
		Bitmap dbitmap = Bitmap.createBitmap(dvsrcw, dvsrch, Config.RGB_565);
		Canvas dcan = new Canvas(dbitmap);
		Rect drectSrc = new Rect(0, 0, dvsrcw, dvsrch);
		// Region of the rotated image to copy, e.g. (300,400)-(900,1200); drectSrc is the whole
		// target bitmap.
		Rect drectMap = new Rect(dsrcbx, dsrcby, dvsrcw+dsrcbx, dvsrch+dsrcby);

		Paint dpaint = new Paint();
		dpaint.setAntiAlias(true);
		dpaint.setDither(true);
		// The source rect is drectMap and the destination is drectSrc; both have the same size, so
		// pixels are copied without scaling.
		dcan.drawBitmap(rotatedBitmap, drectMap, drectSrc, dpaint); 

	    if(rotatedBitmap!=null && !rotatedBitmap.isRecycled()) 
	    {
	    }
	    return dbitmap;
	}

	// The caller receives RESULT_OK with the "head_frame_file_path" extra, or RESULT_CANCELED, in
	// onActivityResult under requestCode.
	public static  void startForResult(Activity activity, int requestCode)
	{
		Intent intent = new Intent(activity, ActivityTakePhoto.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
    // Surface that shows the camera preview and sets the camera up through SurfaceHolder
    // callbacks. It keeps the camera it was built with, so openCamera creates a new one each time
    // the camera is reopened.
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback 
    {
        private SurfaceHolder holder;
        private Camera camera;

        public CameraPreview(Context context, Camera camera) 
        {
            super(context);
            this.camera = camera;

            holder = getHolder();
            holder.addCallback(this);
            // Camera preview surfaces need the push-buffers type on older platform versions; newer
            // versions ignore it.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        
        /**
         * Prefers sizes whose longer side is at least 1600, and among those the one whose ratio is
         * nearest the target. A size that is not more than 0.05 worse but is smaller replaces the
         * kept size. If no size reaches 1600, the largest smaller one wins. Example with ratio
         * 1.333 and [1280x960, 2048x1536, 1920x1080]: 1280x960 is kept, then 2048x1536 (disparity
         * 0), and 1920x1080 (disparity 0.444) is rejected.
         */
        private Size findPictureSize(List<Size> supportedPictureSize, double ratio)
    	{
    		if(supportedPictureSize==null) 
    		{
    			return null;
    		}
    		
    		Size size = null;
    		double previewDisparity = Double.MAX_VALUE;
    		int previewMaxSize = 0;
    		int maxLen = 1600;
    		
    		for(Size s : supportedPictureSize)
    		{
    			boolean keepNewSize = false;
    			int sizewh = Math.max(s.width, s.height);
    			if(sizewh < maxLen)
    			{
    				if(previewMaxSize==0 || sizewh > previewMaxSize)
    				{
    					keepNewSize = true;
    				}
    			}
    			else 
    			{
    				if(maxLen > previewMaxSize)
    				{
    					keepNewSize = true;
    				}
    				else 
    				{
    					double testRatio = Math.abs((double)s.width / s.height - ratio);
    					if(testRatio + 0.05 < previewDisparity)
    					{
    						keepNewSize = true;
    					}
    					else if(testRatio < previewDisparity + 0.05 && sizewh < previewMaxSize)
    					{
    						keepNewSize = true;
    					}
    				}
    			}
    			if(keepNewSize)
    			{
    				previewMaxSize = sizewh;
    				size = s;
    				previewDisparity = Math.abs((double)s.width / s.height - ratio);
    			}
    		}
    		return size;
    	}

        /**
         * Takes the size whose height is closest to the requested height among sizes within 0.05
         * of the target ratio. If none match the ratio, it takes the closest height overall. Ties
         * keep the earlier size. Example: for 1920x1080 with 1280x720 and 1920x1080 offered, both
         * match 1.778 and 1920x1080 wins with a height difference of 0.
         */
        private Camera.Size findPreviewSize(List<Camera.Size> previewSizes, int width, int height)
	    {
	        Camera.Size optimalSize = null;
	        double minDisparity = Double.MAX_VALUE;
	
	        if (previewSizes == null) {
	            return null;
	        }
	
	        double targetRatio = (double) width / height;
	        for (Size size : previewSizes) {
	            double ratio = (double) size.width / size.height;
	            if (Math.abs(ratio - targetRatio) > 0.05)
	                continue;
	            if (Math.abs(size.height - height) < minDisparity) {
	                optimalSize = size;
	                minDisparity = Math.abs(size.height - height);
	            }
	        }
	
	        if (optimalSize == null) {
	            minDisparity = Double.MAX_VALUE;
	            for (Size size : previewSizes) {
	                if (Math.abs(size.height - height) < minDisparity) {
	                    optimalSize = size;
	                    minDisparity = Math.abs(size.height - height);
	                }
	            }
	        }
	        return optimalSize;
	    }

        /**
         * Sizes can only change while the preview is stopped, so it stops the preview, applies the
         * sizes and restarts the preview on the current holder.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // No surface to draw into yet; the camera is left untouched.
            if (this.holder.getSurface() == null)
            {
                //空的时候返回
                return;
            }

            try 
            {
                camera.stopPreview();
            } 
            catch (Exception e)
            {
                //如果不在预览，那么这里就会报错误
            }

            try 
            {
            	//获取相机的具体参数
                Parameters parameters = camera.getParameters();
                //预览大小根据Surface的宽高选择
                Size prevSize = findPreviewSize(parameters.getSupportedPreviewSizes(), width, height);
                parameters.setPreviewSize(prevSize.width, prevSize.height);
                //设置图片也是
                	Size pictureSize = findPictureSize(parameters.getSupportedPictureSizes(), (double) width / height);
                	parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    
                // The camera leaves the JPEG unrotated; decodeAndCrop applies the 90-degree turn
                // itself.
                parameters.setRotation(0);
                camera.setParameters(parameters);
            } 
            catch (Exception e) 
            {
            	LogEx.e(e.toString());
            }

            try {
                camera.setPreviewDisplay(this.holder);
                camera.startPreview();
            } 
            catch (Exception e) 
            {
            	LogEx.e("Error starting camera preview: " + e.getMessage());
            }
        }

        /**
         * Starts the preview as soon as the surface exists and asks the head frame's parent to
         * recompute the window's transparent regions. Errors are ignored because surfaceChanged,
         * which follows creation, sets up and restarts the preview again.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) 
        {
            try 
            {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                findViewById(R.id.viewHeadFrame).getParent().requestTransparentRegion(cameraPreview);
            } 
            catch (Exception e) 
            {
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
        	
        }
    }
    
    // Turns only the on-screen preview so it matches the display rotation. Back camera with
    // orientation 90 at ROTATION_0: (90-0+360)%360=90. Front camera with orientation 270 at
    // ROTATION_0: (270+0)%360=270, then (360-270)%360=90, which accounts for the front camera's
    // mirrored preview.
    private static void setCameraOrientation(Activity context, int cameraId, Camera camera)
    {
        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
        {
            //前置镜像
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } 
        else 
        {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }

        camera.setDisplayOrientation(result);
    }
    
    
    
    // Safe to call twice: both fields are nulled, so onPause followed by onDestroy releases only
    // once.
    private void releaseCamera() 
	{
        if (camera != null) 
        {
            camera.release();
            camera = null;
        }
        
        if(cameraPreview != null)
        {
        	previewContainer.removeAllViews();
        	cameraPreview = null;
        }
    }
    
    @Override
    protected void onDestroy() 
    {
    	releaseCamera();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() 
    {
        // Releasing here lets other apps use the camera while this screen is hidden; onResume
        // opens it again.
        super.onPause();
        releaseCamera();
    }
    
    @Override 
    protected void onResume() 
    {
    	super.onResume();
    	openCamera();
    }
    
    // Needs setContentView to have run; setupListeners and checkCameraAvailable use the views
    // found here.
    private void findViews()
    {
    	frameWidth = getResources().getDimensionPixelSize(R.dimen.head_frame_width);
    	frameHeight = getResources().getDimensionPixelSize(R.dimen.head_frame_height);
    	
    	backButton = findViewById(R.id.backBn);
    	switchCameraButton = findViewById(R.id.switchCamera);
    	captureButton = findViewById(R.id.button_capture);
    	previewContainer = (FrameLayout)findViewById(R.id.camera_preview);
    }
    
    private void setupListeners()
    {
    	backButton.setOnClickListener(this);
    	switchCameraButton.setOnClickListener(this);
    	captureButton.setOnClickListener(this);
    	pictureCallback = new Camera.PictureCallback()
    	{
    		@Override
    		public void onPictureTaken(byte[] data, Camera camera) 
    		{
    			// takePicture stops the preview, so it is restarted here.
    			camera.startPreview();
    			photoBitmap = decodeAndCrop(data);
    			photoFile = createPhotoFile();
    		    try
    		    {
    		        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(photoFile));
    		        photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
    		        bos.flush();
    		        bos.close();
    		    }
    		    catch(Exception ex)
    		    {
    		    	Toast.makeText(ActivityTakePhoto.this, getString(R.string.head_img_crop_fail), Toast.LENGTH_LONG).show();
    				setResult(RESULT_CANCELED);
    				finish();
    				return;
    		    }
    		    
    		    final Intent data1 = new Intent();
                // Key the calling screen reads the saved file path from.
                data1.putExtra("head_frame_file_path", photoFile.getPath());
                setResult(RESULT_OK, data1);
                finish();
    		}
    	};
    }
    
    // Uses a fixed name, so each capture overwrites the previous file.
    private File createPhotoFile()
	{
		String fileName = "take_for_stick.jpgti";
		fileName = PathManager.instance().tempDir() + fileName;

		return new File(fileName);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_take_photo);
        findViews();
        setupListeners();
        checkCameraAvailable();
        findViewById(R.id.viewHeadFrame).getParent().requestTransparentRegion(cameraPreview);
    }
    
    // 0 is treated as the back camera; frontCameraId is -1 when no front camera exists.
    private int currentCameraId;
    private int frontCameraId;
    
	// Finishes when there is no camera. Hides the switch button when there is one camera or no
	// front-facing one, so switchCamera can only run with a valid front id.
	private void checkCameraAvailable()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
			final int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras < 1) 
			{
				Toast.makeText(this, getString(R.string.your_device_have_no_camera), Toast.LENGTH_SHORT).show();
				finish();
			}
			else 
			{
				if(numberOfCameras == 1)
				{
					switchCameraButton.setVisibility(View.INVISIBLE);
				}
				else 
				{
					switchCameraButton.setVisibility(View.VISIBLE);
				}
				currentCameraId = 0; // 后置摄像头
				frontCameraId = findFrontCameraId();
				if(-1 == frontCameraId)
				{// 没有前置摄像头，不显示切换摄像头的按钮
					switchCameraButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	// Asked once per screen: the dialog resumes the screen when it closes, and asking again then
	// would bring it back after every denial. A permission granted later still opens the camera.
	private boolean cameraPermissionRequested;

	// Asks only if the permission is missing and has not been asked for on this screen yet;
	// openCamera checks the permission again right after calling this.
	private void requestCameraPermission()
	{
		if(!cameraPermissionRequested && ActivityCompat.checkSelfPermission(ActivityTakePhoto.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			cameraPermissionRequested = true;
			String[] permission = { Manifest.permission.CAMERA };
			ActivityCompat.requestPermissions(ActivityTakePhoto.this, permission, 4);
		}
	}
    
    // Returns without a camera while the permission is missing; the next onResume tries again. If
    // the camera fails to open, it shows a message and closes the screen. Newer platforms open
    // currentCameraId and set the preview orientation; older ones open the default camera.
    private void openCamera() 
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
		{
			try 
			{
				requestCameraPermission();
				if(ActivityCompat.checkSelfPermission(ActivityTakePhoto.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					return;
				}
				camera = Camera.open(currentCameraId);
			}
			catch (Exception e) 
			{
				Toast.makeText(this, getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			setCameraOrientation(this, 0, camera);
		}
		else 
		{
			try 
			{
				requestCameraPermission();
				if(ActivityCompat.checkSelfPermission(ActivityTakePhoto.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					return;
				}
				camera = Camera.open();
			}
			catch (Exception e) 
			{
				Toast.makeText(this, getString(R.string.open_camera_fail), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		// The preview is added only after the camera is open, since its callbacks drive that
		// camera.
		cameraPreview = new CameraPreview(this, camera);
		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		previewContainer.addView(cameraPreview, layParams);
	}
    
    // Swaps between 0 and the front id. The old camera is released before the new one opens,
    // because one camera cannot be opened twice.
    private void switchCamera()
    {
    	if(currentCameraId == 0)
    	{
    		currentCameraId = frontCameraId;
    	}
    	else 
    	{
    		currentCameraId = 0;
    	}
    	releaseCamera();
    	openCamera();
    }
    
    private void takePicture()
    {
    	try 
    	{
    		// If the camera is null or busy, the NullPointerException or RuntimeException is
    		// caught and the tap is ignored.
    		camera.takePicture(shutterCallback, null, pictureCallback);
		}
    	catch (RuntimeException e) 
    	{
		}
    }

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.backBn:
		{
			// Finishing without setResult gives the caller RESULT_CANCELED.
			finish();
		}
			break;
		case R.id.switchCamera:
		{
			switchCamera();
		}
			break;
		case R.id.button_capture:
		{
			takePicture();
		}
			break;
		default:
			break;
		}
	}

    // Returns the first front-facing camera index, or -1 if there is none.
    private int findFrontCameraId()
    {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        
        for (int i = 0; i < numberOfCameras; i++) 
        {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                cameraId = i;
                break;
            }
        }

        return cameraId;
    }
    
    public Bitmap rotateBitmap(int rotate, Bitmap bitmap) 
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // A 90-degree turn swaps width and height; filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    
    public Bitmap rotateAndMirrorBitmap(int rotate, Bitmap bitmap)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // Flipping the turned image vertically equals flipping the source horizontally before
        // turning; createBitmap moves the result back to the origin.
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
