/*
 * Helpers for clearing the app cache and for judging whether positions may be faked. Mock
 * detection works three ways: asking the Location itself, scanning installed or running packages
 * for the mock-location permission, or, on older SDK levels, reading the secure mock-location
 * setting. getRunningApps gathers package names from running processes, tasks and services,
 * removes duplicates and, if asked, system packages. getDetectFake and getListOfFakeLocationApps
 * then filter that list through hasAppPermission.
 */
package id.co.fenrelio.strim.util.apps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.app.strim.fenrelio.util.GPSTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Util {

	// Value of the hidden Settings.Secure.MOCK_LOCATION constant, which the SDK does not expose.
	private static final String MOCK_LOCATION = "mock_location";

	private static GPSTracker gps;
	private static Location location;

	/**
	 * Any exception while clearing the cache is swallowed, so callers get no signal that deletion
	 * failed.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory, so each child must
	 * go before its parent. The first child that fails stops the walk and returns false, leaving
	 * the remaining entries in place. A null path, or one that is neither a file nor a directory,
	 * also returns false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	public static boolean areThereMockPermissionApps(Context context) {
		int count = 0;

		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo applicationInfo : packages) {
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						applicationInfo.packageName,
						PackageManager.GET_PERMISSIONS);

				// Get Permissions
				String[] requestedPermissions = packageInfo.requestedPermissions;
				if (requestedPermissions != null) {
					for (int i = 0; i < requestedPermissions.length; i++) {
						// Counts apps that request the mock-location permission, leaving out this
						// app itself. A package that disappears between the two PackageManager
						// calls is logged and skipped.
						if (requestedPermissions[i]
								.equals("android.permission.ACCESS_MOCK_LOCATION")
								&& !applicationInfo.packageName.equals(context
										.getPackageName())) {
							count++;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Got exception ", e.getMessage());
			}
		}
		return count > 0;
	}

	public static boolean isMockLocationOn(Location location, Context context) {
		boolean isMock = false;
		// From API 18 the location carries its own mock flag, so location must be non-null there.
		// Below that the global setting is read instead, and any value other than "0" counts as
		// mock.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			isMock = location.isFromMockProvider();

		} else {
			String mockLocation = "0";
			try {
				mockLocation = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						MOCK_LOCATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isMock = !mockLocation.equals("0");
		}
		return isMock;
	}
	
	public static boolean getDetectFake(Context context) {
		
		List<String> list =getRunningApps(context,false);
        // Walks from the end of the list and returns true at the first running non-system package
        // that requests the mock-location permission.
        for(int i=list.size()-1;i>=0;i--) {
        	boolean ispermit= hasAppPermission(context, list.get(i), "android.permission.ACCESS_MOCK_LOCATION");
        	if(ispermit==true){
        		Log.e("", "FAKE GPS....");
        		return true;
        	}
        }
        
        
		return false;
		
	}
	
	public static List<String> getListOfFakeLocationApps(Context context) {
		
		List<String> list =getRunningApps(context,false);
        // Iterates backwards so that remove(i) does not shift indices still to be visited. The
        // list returned is the one built by getRunningApps, trimmed to the packages that request
        // the permission.
        for(int i=list.size()-1;i>=0;i--) {
        	boolean ispermit= hasAppPermission(context, list.get(i), "android.permission.ACCESS_MOCK_LOCATION");
        	if(ispermit==false){
        		list.remove(i);
        	}
        }
        
		return list;
		
	}

	public static List<String> getRunningApps(Context context,
			boolean findSystemPackages) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<String> entries = new ArrayList<String>();
		// get running apps
		List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager
				.getRunningAppProcesses();
		// iterate through apps running on device
		for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
				// A process may host several packages, so every name in pkgList is added.
				for (String pkg : procInfo.pkgList) {
					entries.add(pkg);
				}
			
		}
		// Any exception from getRunningTasks is printed and skipped, so only the task entries are
		// lost and the service scan still runs.
		try{
		List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1000);
		
		for (ActivityManager.RunningTaskInfo task : taskList) {
			entries.add(task.topActivity.getPackageName());
		}
		}catch(Exception exr){
			exr.printStackTrace();
		}
		List<ActivityManager.RunningServiceInfo> serviceList =   mActivityManager.getRunningServices(1000);
		for (ActivityManager.RunningServiceInfo service : serviceList) {
			entries.add(service.service.getPackageName());
		}
		// Passing the names through a HashSet drops duplicates gathered from the three sources,
		// but the resulting order is unspecified.
		List<String> entriesNoDups = new ArrayList<String>(new HashSet<String>(entries));
		
		if (!findSystemPackages) {
			// Uses a reverse loop for the same index-shifting reason as getListOfFakeLocationApps.
			for(int i=entriesNoDups.size()-1;i>=0;i--){
				if (isSystemPackage(context, entriesNoDups.get(i)) == true ) {
					entriesNoDups.remove(i);
				}
			}
			
		}
		return entriesNoDups;
	}

	public static boolean isSystemPackage(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
			// FLAG_SYSTEM marks apps installed on the system image. An unknown package is reported
			// as non-system.
			return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean hasAppPermission(Context context, String packageName,
			String permission) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_PERMISSIONS);

			// requestedPermissions is null for a package that requests no permissions, so such a
			// package returns false.
			if (packageInfo.requestedPermissions != null) {
				for (String requestedPermission : packageInfo.requestedPermissions) {
					if (requestedPermission.equals(permission)) {
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isFake(Context context){
		boolean status = false;
		try {
			gps = new GPSTracker(context);
			location = gps.getLocation();
			
			Log.e("FAKE GPS :: ", "Android Verison ==> "+Build.VERSION.SDK_INT);
			Log.e("FAKE GPS :: ", "Check Fake GPS ==> "+Settings.Secure.getString(context.getContentResolver(), MOCK_LOCATION));
			// From API 23 the result rests only on whether another installed app requests the
			// mock-location permission; below that it reads the secure setting. Any exception in
			// these steps is logged and leaves the result false.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		        status = areThereMockPermissionApps(context);
		    } else{
		    	status = !Settings.Secure.getString(context.getContentResolver(), MOCK_LOCATION).equals("0");
		    	Log.e("FAKE GPS :: ", "Check Fake GPS ==> "+Settings.Secure.getString(context.getContentResolver(), MOCK_LOCATION));
		    }
		}catch (Exception e) {
			Log.e("UTIL FAKE GPS", e.getMessage(),e);
			
		}
		return status;
	}
}
