/*
 * Shows a list of app records, each with an icon, name, package, version, install time,
 * last-modified time and an update-check text, as rows inflated from the updatecheck_row layout.
 * The constructor keeps the caller's list and loads one typeface from the app's font asset.
 * getView then binds a record to a row, either a new row or a reused one, through a ViewHolder
 * kept in the row's tag. Any exception while binding is printed and swallowed, so the row is still
 * returned.
 */
package com.dornelio.easy.uninstaller.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelio.easy.uninstaller.LittlePrincessHelper;
import com.dornelio.easy.uninstaller.R;
import com.dornelio.easy.uninstaller.classes.UpdateRequireAppsClass;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class UpdateRequireAppsAdapter extends BaseAdapter
{
		
	/**
	 * Replaced by the constructor's argument, so the adapter reads the caller's own list and
	 * changes made to that list show up in getCount and getItem.
	 */
	ArrayList<UpdateRequireAppsClass> array_all_apps			= new ArrayList<UpdateRequireAppsClass>();
	Context												        mContext 						= null;
    public LayoutInflater						        mInflater 						= null;
    Typeface 									        font_type              			= null;
    /**
     * Scratch field that getView overwrites on each call, so it only ever holds the record bound
     * last.
     */
    UpdateRequireAppsClass								all_apps_data					= null;
	    
	public UpdateRequireAppsAdapter(Activity context, int viewResourceId, ArrayList<UpdateRequireAppsClass> arrayData)
    {
        mContext	  	=	context;
        array_all_apps	=	arrayData;
        // The typeface is loaded once here and shared by every row, instead of being read from
        // assets on each bind.
        font_type 		= Typeface.createFromAsset(mContext.getAssets(), LittlePrincessHelper.app_font_path);
        mInflater 		= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return array_all_apps.size();
    }

    @Override
    public UpdateRequireAppsClass getItem(int position)
    {
       return array_all_apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
       try
       {
    	   ViewHolder holder = null;
            
           // A null convertView means the ListView has no row to reuse, so one is inflated and its
           // child views are looked up once and cached in a holder.
           if (convertView == null)
           {
                holder = new ViewHolder();
 
                convertView = mInflater.inflate(R.layout.updatecheck_row, null);

                holder.img_app_icon 		= (ImageView)convertView.findViewById(R.id.icon_iv);
                holder.txt_app_name 		= (TextView)convertView.findViewById(R.id.appname);
                holder.txt_app_package 		= (TextView)convertView.findViewById(R.id.package_tv);
                holder.txt_app_version 		= (TextView)convertView.findViewById(R.id.version_tv);
                holder.txt_install_time 	= (TextView)convertView.findViewById(R.id.install_tv);
                holder.txt_update_time 		= (TextView)convertView.findViewById(R.id.lastmodify);
                holder.txt_check_update 	= (TextView)convertView.findViewById(R.id.update_tv);
                
                
                // Storing the holder as the tag lets a reused row skip the findViewById lookups in
                // the else branch.
                convertView.setTag(holder);
           }
           else  
           {
              	holder = (ViewHolder)convertView.getTag();
           }
 
           all_apps_data 		=  getItem(position);
           
			// trim() on a null field throws a NullPointerException, which the catch below absorbs.
			// A reused row then keeps the text of the record it showed before.
			String				app_name							=	all_apps_data.app_name.trim();                  
			String				app_package							=	all_apps_data.app_package.trim();                  
			String				app_version							=	all_apps_data.app_version.trim();                  
			String				install_time						=	all_apps_data.install_time.trim();                  
			String				last_update_time					=	all_apps_data.last_update_time.trim();                  
			String				check_update						=	all_apps_data.check_update.trim();                  
						
			Bitmap				icon_bitmap							=	all_apps_data.icon_bitmap;   
           
			// The typeface is set on every bind, not only on inflation, so reused and new rows
			// look the same.
			holder.txt_app_name		.setTypeface(font_type);
			holder.txt_app_package	.setTypeface(font_type);
			holder.txt_app_version	.setTypeface(font_type);
			holder.txt_install_time	.setTypeface(font_type);
			holder.txt_update_time	.setTypeface(font_type);
			holder.txt_check_update	.setTypeface(font_type);
					
			holder.img_app_icon		.setImageBitmap(icon_bitmap);
			holder.txt_app_name		.setText(app_name);
			holder.txt_app_package	.setText(app_package);
			// Labels are joined with no space: an app_version of "2.1" shows as "Version:2.1".
			holder.txt_app_version	.setText("Version:"+app_version);
			holder.txt_install_time	.setText("Installed:"+install_time);
			holder.txt_update_time	.setText("Last Modified:"+last_update_time);
			holder.txt_check_update	.setText(check_update);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
      
      return convertView;
 
   }
 
   /**
    * Holds direct references to one row's child views, so binding a reused row needs no view
    * lookups.
    */
   private class ViewHolder
   {
	   ImageView img_app_icon;
	   TextView txt_app_name;
	   TextView txt_app_package;
	   TextView txt_app_version;
	   TextView txt_install_time;
	   TextView txt_update_time;
	   TextView txt_check_update;
   }         
		
}
