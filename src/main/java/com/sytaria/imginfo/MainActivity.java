/*
 * Lets the user pick a file, shows it as a picture and reads its metadata with the
 * metadata-extractor library, filling labelled rows for the File, Exif IFD0, GPS and Exif SubIFD
 * directories. A pick runs from the image click through chosePicFromLocal to onActivityResult,
 * which resolves a file path with getRealPathFromURI and then walks every directory the reader
 * returns. The resolved path and the GPS latitude and longitude strings are kept in fields and
 * read later by the "more" row and the location menu item, which open other activities. onCreate
 * must bind the views in init before inVisibileData hides them, and inVisibileData runs again
 * before each new read so rows from the previous picture do not linger.
 */
package com.sytaria.imginfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;

public class MainActivity extends BaseActivity{
	public static final String TAG = "ImgInfo";
	/**
	 * Sent with the pick intent and checked in onActivityResult so only results of that request
	 * are handled.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 10;

	private ImageView imageView;
	private TextView tv_more;
	private TextView tv_barcode;
	private TextView tv_file_name;
	private TextView tv_file_size;
	private TextView tv_file_modifieddate;
	private LinearLayout gps_ll;
	private LinearLayout subifd_ll;
	private LinearLayout ifd0_ll;
    private TextView tv_ifd0_make;
    private TextView tv_ifd0_model;
    private TextView tv_ifd0_software;
    private TextView tv_ifd0_asrtist;
    private TextView tv_ifd0_copyright;
    private TextView tv_gps_version;
    private TextView tv_gps_lon;
    private TextView tv_gps_lat;
    private TextView tv_gps_dop;
    private TextView tv_gps_dire;
    private TextView tv_gps_dire_ref;
    private TextView tv_subifd_colorspace;
    private TextView tv_subifd_fnumber;
    private TextView tv_subifd_focallength;
    private TextView tv_subifd_subjectdistance;
    private TextView tv_subifd_exposuretime;
    private TextView tv_subifd_iso;
    private TextView tv_subifd_sensingmethod;


    /**
     * Null until a pick resolves a path, and reset to null when reading fails; the "more" row does
     * nothing while it is null.
     */
    private String mUploadImageLocalPath;

	/**
	 * Caches each view from the inflated layout, so it only works after setContentView has run;
	 * called before, findViewById would return null and every later access would fail.
	 */
	private void init(){		
		imageView = (ImageView) findViewById(R.id.imageView);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_file_name = (TextView) findViewById(R.id.tv_file_name);
		tv_file_size = (TextView) findViewById(R.id.tv_file_size);
		tv_file_modifieddate = (TextView) findViewById(R.id.tv_file_modifieddate);
		tv_barcode = (TextView) findViewById(R.id.tv_barcode);
		subifd_ll = (LinearLayout) findViewById(R.id.subifd_ll);
		gps_ll = (LinearLayout) findViewById(R.id.gps_ll);
		ifd0_ll = (LinearLayout) findViewById(R.id.ifd0_ll);
		tv_ifd0_make = (TextView) findViewById(R.id.tv_ifd0_make);
		tv_ifd0_model = (TextView) findViewById(R.id.tv_ifd0_model);
		tv_ifd0_software = (TextView) findViewById(R.id.tv_ifd0_software);
		tv_ifd0_asrtist = (TextView) findViewById(R.id.tv_ifd0_asrtist);
		tv_ifd0_copyright = (TextView) findViewById(R.id.tv_ifd0_copyright);
		
		tv_gps_version = (TextView) findViewById(R.id.tv_gps_version);
		tv_gps_lon = (TextView) findViewById(R.id.tv_gps_lon);
		tv_gps_lat = (TextView) findViewById(R.id.tv_gps_lat);
		tv_gps_dop = (TextView) findViewById(R.id.tv_gps_dop);
		tv_gps_dire = (TextView) findViewById(R.id.tv_gps_dire);
		tv_gps_dire_ref = (TextView) findViewById(R.id.tv_gps_dire_ref);
		
		tv_subifd_colorspace = (TextView) findViewById(R.id.tv_subifd_colorspace);
		tv_subifd_fnumber = (TextView) findViewById(R.id.tv_subifd_fnumber);
		tv_subifd_focallength = (TextView) findViewById(R.id.tv_subifd_focallength);
		tv_subifd_subjectdistance = (TextView) findViewById(R.id.tv_subifd_subjectdistance);
		tv_subifd_exposuretime = (TextView) findViewById(R.id.tv_subifd_exposuretime);
		tv_subifd_iso = (TextView) findViewById(R.id.tv_subifd_iso);
		tv_subifd_sensingmethod = (TextView) findViewById(R.id.tv_subifd_sensingmethod);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// init fills the fields that inVisibileData uses, so these two calls cannot be swapped.
		init();
		inVisibileData();

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chosePicFromLocal();
			}
		});

		tv_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards against a click before any successful pick, or after a failed one cleared
				// the path.
				if (mUploadImageLocalPath != null){
					Intent intent = new Intent(MainActivity.this, AllInfoActivity.class);
					intent.putExtra("path", mUploadImageLocalPath);
					startActivity(intent);
				}
			}
		});

	}
	
	private void chosePicFromLocal(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any MIME type is offered. A non-image file reaches the metadata reader, whose exception
		// is caught and printed, and the file rows are cleared.
		intent.setType("*/*");
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}
	
	/**
	 * Asks the content resolver for the row behind the URI and reads its MediaStore DATA column
	 * from the first row; when the query yields no cursor, the URI's own path is used instead.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    String result;
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    if (cursor == null) {
	        result = contentURI.getPath();
	    } else { 
	        try {
	            cursor.moveToFirst(); 
	            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	            result = cursor.getString(idx); 
	        } finally {
	            cursor.close();
	        }
	    }
	    return result;
	}
	
    /**
     * Hides the three group layouts and every row inside them, so after a read only the rows whose
     * tags were found become visible; the file-name, size and date rows are not hidden, only
     * overwritten or cleared.
     */
    private void inVisibileData(){
		ifd0_ll.setVisibility(View.GONE);
		tv_ifd0_make.setVisibility(View.GONE);
		tv_ifd0_model.setVisibility(View.GONE);
		tv_ifd0_software.setVisibility(View.GONE);
		tv_ifd0_asrtist.setVisibility(View.GONE);
		tv_ifd0_copyright.setVisibility(View.GONE);
		
		gps_ll.setVisibility(View.GONE);
		tv_gps_version.setVisibility(View.GONE);
		// Clearing the coordinates here keeps a new picture without GPS data from reusing the
		// previous picture's location in the map menu.
		lon = null;
		tv_gps_lon.setVisibility(View.GONE);
		lat = null;
		tv_gps_lat.setVisibility(View.GONE);
		tv_gps_dop.setVisibility(View.GONE);
		tv_gps_dire.setVisibility(View.GONE);
		tv_gps_dire_ref.setVisibility(View.GONE);
		
		subifd_ll.setVisibility(View.GONE);
		tv_subifd_colorspace.setVisibility(View.GONE);
		tv_subifd_fnumber.setVisibility(View.GONE);
		tv_subifd_focallength.setVisibility(View.GONE);
		tv_subifd_subjectdistance.setVisibility(View.GONE);
		tv_subifd_exposuretime.setVisibility(View.GONE);
		tv_subifd_iso.setVisibility(View.GONE);
		tv_subifd_sensingmethod.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		Log.d(TAG,"requestCode="+requestCode);
		Log.d(TAG,"resultCode="+resultCode);
		// A cancelled picker returns a result code other than RESULT_OK, or null data, and is
		// ignored, so the previous picture and its rows stay as they were.
		if(requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD 
				&& resultCode == RESULT_OK && null != data){
			// Any failure here, such as an unreadable path or unsupported format, is caught and
			// printed; the file rows and the stored path are then cleared.
			try {
				Uri uri = data.getData();
				Log.d(TAG,"uri="+uri);
				// The picture is shown before any reading, so it stays on screen even when the
				// metadata read below fails.
				imageView.setImageURI(uri);
				inVisibileData();
				mUploadImageLocalPath = getRealPathFromURI(uri);
				Log.d(TAG,"mUploadImageLocalPath="+mUploadImageLocalPath);
				
				File file = new File(mUploadImageLocalPath) ;
				
				// Every directory the reader finds is visited; the four groups below are matched
				// by the directory's display name and each row by its exact tag name, so a tag not
				// named here is only logged.
				Metadata metadata = ImageMetadataReader.readMetadata(file);
				for (Directory directory : metadata.getDirectories()) {
					if (directory.getName().equals("File")){
						for (Tag tag : directory.getTags()) {
							if (tag.getTagName().equals("File Name")){
								tv_file_name.setText("文件名："+tag.getDescription());
							}
							if (tag.getTagName().equals("File Size")){
								tv_file_size.setText("图像大小："+tag.getDescription());
							}
							if (tag.getTagName().equals("File Modified Date")){
								tv_file_modifieddate.setText("修改时间："+tag.getDescription());
							}
						}
					}
					
					if (directory.getName().equals("Exif IFD0")){
						// The group layout becomes visible as soon as the directory exists, even
						// when none of the listed tags are present, leaving a heading with no
						// rows.
						ifd0_ll.setVisibility(View.VISIBLE);
						for (Tag tag : directory.getTags()) {
							if (tag.getTagName().equals("Make")){
								tv_ifd0_make.setVisibility(View.VISIBLE);
								tv_ifd0_make.setText("制造商："+tag.getDescription());
							}
							if (tag.getTagName().equals("Model")){
								tv_ifd0_model.setVisibility(View.VISIBLE);
								tv_ifd0_model.setText("型号："+tag.getDescription());
							}
							if (tag.getTagName().equals("Software")){
								tv_ifd0_software.setVisibility(View.VISIBLE);
								tv_ifd0_software.setText("拍摄软件："+tag.getDescription());
							}
							if (tag.getTagName().equals("Artist")){
								tv_ifd0_asrtist.setVisibility(View.VISIBLE);
								tv_ifd0_asrtist.setText("作者："+tag.getDescription());
							}
							if (tag.getTagName().equals("Copyright")){
								tv_ifd0_copyright.setVisibility(View.VISIBLE);
								tv_ifd0_copyright.setText("版权："+tag.getDescription());
							}
						}
					}
					
					if (directory.getName().equals("GPS")){
						gps_ll.setVisibility(View.VISIBLE);
						for (Tag tag : directory.getTags()) {
							if (tag.getTagName().equals("GPS Version ID")){
								tv_gps_version.setVisibility(View.VISIBLE);
								tv_gps_version.setText("GPS版本："+tag.getDescription());
							}
							if (tag.getTagName().equals("GPS Longitude")){
								tv_gps_lon.setVisibility(View.VISIBLE);
								// The same description text that is displayed is kept for the map
								// screen. If the GPS directory has a latitude but no longitude,
								// lat is set while lon stays null, and the menu then shows the
								// no-location toast.
								lon = tag.getDescription();
								tv_gps_lon.setText("经度："+tag.getDescription());
							}
							if (tag.getTagName().equals("GPS Latitude")){
								tv_gps_lat.setVisibility(View.VISIBLE);
								lat = tag.getDescription();
								tv_gps_lat.setText("纬度："+tag.getDescription());
							}
							if (tag.getTagName().equals("GPS DOP")){
								tv_gps_dop.setVisibility(View.VISIBLE);
								tv_gps_dop.setText("GPS精度："+tag.getDescription());
							}
							if (tag.getTagName().equals("GPS Img Direction")){
								tv_gps_dire.setVisibility(View.VISIBLE);
								tv_gps_dire.setText("GPS朝向："+tag.getDescription());
							}
							if (tag.getTagName().equals("GPS Img Direction Ref")){
								tv_gps_dire_ref.setVisibility(View.VISIBLE);
								tv_gps_dire_ref.setText("GPS朝向参考："+tag.getDescription());
							}
						}
					}
					
					if (directory.getName().equals("Exif SubIFD")){
						subifd_ll.setVisibility(View.VISIBLE);
						for (Tag tag : directory.getTags()) {
							if (tag.getTagName().equals("Color Space")){
								tv_subifd_colorspace.setVisibility(View.VISIBLE);
								tv_subifd_colorspace.setText("色彩空间："+tag.getDescription());
							}
							if (tag.getTagName().equals("F-Number")){
								tv_subifd_fnumber.setVisibility(View.VISIBLE);
								tv_subifd_fnumber.setText("光圈："+tag.getDescription());
							}
							if (tag.getTagName().equals("Focal Length")){
								tv_subifd_focallength.setVisibility(View.VISIBLE);
								tv_subifd_focallength.setText("焦距："+tag.getDescription());
							}
							if (tag.getTagName().equals("Subject Distance")){
								tv_subifd_subjectdistance.setVisibility(View.VISIBLE);
								tv_subifd_subjectdistance.setText("主体距离："+tag.getDescription());
							}
							if (tag.getTagName().equals("Exposure Time")){
								tv_subifd_exposuretime.setVisibility(View.VISIBLE);
								tv_subifd_exposuretime.setText("曝光时间："+tag.getDescription());
							}
							if (tag.getTagName().equals("ISO Speed Ratings")){
								tv_subifd_iso.setVisibility(View.VISIBLE);
								tv_subifd_iso.setText("ISO感光度："+tag.getDescription());
							}
							if (tag.getTagName().equals("Sensing Method")){
								tv_subifd_sensingmethod.setVisibility(View.VISIBLE);
								tv_subifd_sensingmethod.setText("传感器类型："+tag.getDescription());
							}
						}
					}
					
					// Logs every tag of every directory, including those not shown on screen,
					// which helps when a new row needs to be added.
					for(Tag tag : directory.getTags()) {
						Log.d(TAG,directory.getName() + "  >>  " + tag.getTagName() + "  >>  " + tag.getDescription());					
					}
					// error handling
					if (directory.hasErrors()) {
						for (String error : directory.getErrors()) {
							Log.d(TAG,"ERROR:" + error);							
						}
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
				// Clearing the path disables the "more" row, and the file rows are emptied, but
				// the picture set above remains visible.
				mUploadImageLocalPath = null;
				tv_file_name.setText("");
				tv_file_size.setText("");
				tv_file_modifieddate.setText("");
			}
		}
	}
    
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String version = "";
        try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
        return version;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	/**
	 * Written only by the GPS branch of onActivityResult and cleared by inVisibileData; both must
	 * be non-null for the location item to open the map.
	 */
	private String lat, lon;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items fall through to return true; any other id is passed to the superclass.
		switch(item.getItemId()){
		case R.id.item_loc:
			// The coordinates travel as the raw description strings, so the map activity must
			// parse that text format itself.
			if (lat != null && lon != null){
				Intent intent = new Intent(MainActivity.this, MapActivity.class);
				intent.putExtra("lat", lat);
				intent.putExtra("lon", lon);
				startActivity(intent);
			}else{
				Toast.makeText(this, "该图片无经纬度信息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.action_help:
			// The OK button's listener is empty; clicking it only closes the dialog through the
			// dialog's default behaviour.
			AlertDialog helpDialog = new AlertDialog.Builder(this).setTitle("帮助")
			.setMessage("使用方法:\n\n"
					+ "1，点击图标，从相册中选择图片\n\n"
					+ "2，点击右上角定位图标，既可在地图中查看拍摄该图片时的位置\n\n"
					+ "3，点击最下方查看更多，既可查看完整的Exif信息\n\n"
					+ "4，再次点击图片既可重新选择\n")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {				
				}
			}).create();
			helpDialog.show();
			break;
		case R.id.action_about:
			AlertDialog aboutDialog = new AlertDialog.Builder(this).setTitle("关于")
			.setMessage("图片信息 - - Beta "+getVersionName()
					+"\n此应用可以查看图片的详细信息，包括Exif、IPTC、JFIF / JFXX、ICC Profiles等各种信息，支持JPEG、TIFF、WebP、PSD、PNG等各种图片格式，简直好用到不行！"
					+"\n\n去为作者续一杯咖啡(●'◡'●)\n")
			.setPositiveButton("确定", null)
			.setNegativeButton("取消",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
			// Touching outside is disabled so the dialog closes only through its buttons or the
			// back key.
			aboutDialog.setCanceledOnTouchOutside(false);
			aboutDialog.show();
			aboutDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // The installed check comes first because isPackageEnabled also returns false
					 // for a missing package, which would otherwise produce the wrong "disabled"
					 // message.
					 if (!isPackageInstalled(v.getContext(), "com.eg.android.AlipayGphone")) {
						 Toast.makeText(v.getContext(),
								 "您没有安装支付宝客户端。", Toast.LENGTH_SHORT).show();  
			         } else if (!isPackageEnabled(v.getContext(), "com.eg.android.AlipayGphone")) {
			        	 Toast.makeText(v.getContext(),
			                  "您的支付宝客户端已被禁用。", Toast.LENGTH_SHORT).show();  
			         } else { 
			        	 // Opens the fixed URI with a view intent; the checks above make sure the
			        	 // target app is installed and enabled before this runs.
			        	 Intent i  =  new  Intent(Intent.ACTION_VIEW, 
			                     Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=https%3A%2F%2Fqr.alipay.com%2FQR_CODE_PLACEHOLDER"));
			        		 	 startActivity(i);
			        		 	 aboutDialog.dismiss();
			         }
				}
			});
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 检测指定应用是否已安装
	 */
	public boolean isPackageInstalled(Context context,String packagename) {  
		// getPackageInfo throws NameNotFoundException for an unknown package, which skips the
		// assignment and leaves the result false.
		boolean installed = false;  
		try {  
			context.getPackageManager().getPackageInfo(packagename, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {  
		}  
		return installed;  
	} 
	
	/**
	 * 检测指定应用是否已启用
	 */
	public boolean isPackageEnabled(Context context,String packagename) {  
		boolean enabled = false;  
		try {
			// Reads the enabled flag from the package's ApplicationInfo; an unknown package throws
			// NameNotFoundException and the result stays false.
			enabled =  context.getPackageManager().getApplicationInfo(  
							packagename, 0).enabled;  
		} catch (PackageManager.NameNotFoundException e) {  
		}  
		return enabled;  
	} 

}
