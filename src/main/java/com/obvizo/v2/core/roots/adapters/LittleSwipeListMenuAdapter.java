/*
 * Builds the small swipe menu. The constructor reads each section's look from Settings once, by
 * target id, into parallel arrays indexed by row position. getView then reads those arrays to set
 * up one LittleSwipeMenuCell per row. Backgrounds prefer a configured image over a plain color,
 * and icons are either kept as they are or tinted separately for the selected and normal states.
 * The Context is cast to LittleSwipeActivity when rows are drawn and clicked, and row 0 may show
 * the logged-in user's profile picture.
 */
package com.obvizo.v2.core.roots.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.roots.activities.LittleSwipeActivity;
import com.obvizo.v2.core.roots.views.LittleSwipeMenuCell;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppApiUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class LittleSwipeListMenuAdapter extends BaseAdapter {

    private Context context;
	/**
	 * Section ids, one per row; every per-section array below has this length and is indexed by
	 * the same position.
	 */
	private String[] mTargets;
	private int mNbSections;
	private int mDividerColor;
	private SettingsConstants.SeparatorType mDividerType;
	
	private int[] mTitleOffColor;
	private int[] mTitleOnColor;
	private int[] mTitleFontSize;
	private Typeface[] mTitleTypeface;
	private Drawable[] mBackgroundMaskOn;
	private Drawable[] mBackgroundMaskOff;
	public Drawable[] mIconsOn;
	public Drawable[] mIconsOff;
	public String[] mTitles;


	public LittleSwipeListMenuAdapter(Context context, String[] targets) {
		super();
		this.context = context;
		
		mTargets = targets;	
	    // Read without a null check, so targets must be non-null; an empty array gives a menu with
	    // no rows.
	    mNbSections = mTargets.length;

	    mDividerColor = Settings.getGbsettingsRootLittlemenuSeparatorcolor();
	    mDividerType = Settings.getGbsettingsRootLittlemenuSeparatortype();

		mTitleOffColor = new int[mNbSections];
		mTitleOnColor = new int[mNbSections];
		mTitleFontSize = new int[mNbSections];
		mTitleTypeface = new Typeface[mNbSections];
		mBackgroundMaskOn = new Drawable[mNbSections];
		mBackgroundMaskOff = new Drawable[mNbSections];
		mIconsOn = new Drawable[mNbSections];
		mIconsOff = new Drawable[mNbSections];
		mTitles = new String[mNbSections];
		

	    for(int index = 0; index < mNbSections; index ++){

	        /* Background */
	        String image = Settings.getGbsettingsSectionsLittlemenuSelectedbackgroundimageImageUrl(mTargets[index]);
	        // A configured selected-background image wins over the selected color; the normal
	        // background below follows the same rule.
	        if (image != null){
	        	 mBackgroundMaskOn[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	mBackgroundMaskOn[index] = new ColorDrawable(Settings.getGbsettingsSectionsLittlemenuSelectedbackgroundcolor(mTargets[index]));
	        }
	        
	        image = Settings.getGbsettingsSectionsLittlemenuCellbackgroundimageImageurl(mTargets[index]);
	        if (image != null)
	        {
	        	mBackgroundMaskOff[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	mBackgroundMaskOff[index] = new ColorDrawable(Settings.getGbsettingsSectionsLittlemenuCellbackgroundcolor(mTargets[index]));
	        }

	        String textureImage = Settings.getGbsettingsSectionsLittlemenuIconNormaltextureImageurl(mTargets[index]);
	        // Stays null when no normal texture is configured, leaving only the color for tinting.
	        Bitmap off_texture = null;
	        if (textureImage != null)
	        {
	        	off_texture = DataManager.instance().getSettingsBitmap(textureImage);
	        }
	        int off_color = Settings.getGbsettingsSectionsLittlemenuIconNormalcolor(mTargets[index]);
	        
		    textureImage = Settings.getGbsettingsSectionsLittlemenuIconSelectedtextureImageurl(mTargets[index]);
		    Bitmap on_texture = null;
		    if (textureImage != null)
	        {
	        	on_texture = DataManager.instance().getSettingsBitmap(textureImage);
	        }
	        int on_color = Settings.getGbsettingsSectionsLittlemenuIconSelectedcolor(mTargets[index]);
		    
		    mTitleOffColor[index] = Settings.getGbsettingsSectionsLittlemenuTextfontColor(mTargets[index]);
		    mTitleOnColor[index] = Settings.getGbsettingsSectionsLittlemenuSelectedtextcolor(mTargets[index]);
		    mTitleFontSize[index] = Settings.getGbsettingsSectionsLittlemenuTextfontSize(mTargets[index]);

		    mTitleTypeface[index] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsLittlemenuTextfontUrl(mTargets[index]));

	    	/*Icons*/
		    image = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[index]);
		    // Sections without an icon image leave both icon slots null.
		    if (image!=null){
	
		    	Bitmap bmp = DataManager.instance().getSettingsBitmap(image);
	
		    	// An icon flagged as colored is used unchanged for both states; otherwise two
		    	// copies are built, one from the selected texture and color and one from the
		    	// normal ones.
		    	if(Settings.getGbsettingsSectionsIconImageIscolored(mTargets[index])){
		    		mIconsOn[index] =  new BitmapDrawable(context.getResources(), bmp); 
		    		mIconsOff[index] =  new BitmapDrawable(context.getResources(), bmp); 
		    	}else{
		    		mIconsOn[index] = new BitmapDrawable(context.getResources(), UiUtils.createTexturedOrColoredBitmap(bmp, on_texture, on_color)); 
		    		mIconsOff[index] = new BitmapDrawable(context.getResources(), UiUtils.createTexturedOrColoredBitmap(bmp, off_texture, off_color)); 
		    	}
		    }
	
		    /*Titles*/
		    String t = Settings.getGbsettingsSectionsTitle(mTargets[index]);
		    // Without a configured title the slot stays null.
		    if (t!=null)
		    	mTitles[index] = t;
	        
	    	// This check runs on every pass of the loop. With the profile hook on, row 0's title
	    	// is replaced by the localized account label right after its own title is read.
	    	if (Settings.getGbsettingsLoginHookuserprofile())
	    		mTitles[0] = Languages.getMyAccount();
	    }
	}
	
	@Override
	public int getCount() {
		return mNbSections;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item object; clicks and drawing work from the position and the target
		// array.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is re-initialised with this row's style before refresh, so rows can
		// share cells.
		if (convertView == null)
			convertView = new LittleSwipeMenuCell(context);
		((LittleSwipeMenuCell)convertView).initUI(context,mIconsOn[position], mIconsOff[position], mTitles[position], mTitleOnColor[position], mTitleOffColor[position], mTitleFontSize[position], mTitleTypeface[position], mBackgroundMaskOn[position], mBackgroundMaskOff[position],mDividerColor, mDividerColor, mDividerType, Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(mTargets[position]), Settings.getGbsettingsSectionsLittlemenuShowsectionLabel(mTargets[position]));
		((LittleSwipeMenuCell)convertView).showDivider(true);
		
		
		// Only the first row can show a profile picture, and only when showProfilePicture allows
		// it. The placeholder resource, the user's picture URL and both icons are passed, and
		// selection compares the activity's selected index with this position.
		if (position == 0 && showProfilePicture(0))
		{
			((LittleSwipeMenuCell)convertView).refreshWithCustomImage(mTitles[position], 
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder), 
					GBAppApiUser.instance().getProfilePictureUrl(), 
					mIconsOn[position], 
					mIconsOff[position]);
					
			((LittleSwipeMenuCell)convertView).setStillSelectedWithCustomImage(((LittleSwipeActivity)context).getSelectedIndex() == position);
		}
		else
		{
			((LittleSwipeMenuCell)convertView).refresh(mTitles[position], mIconsOn[position], mIconsOff[position]);
			((LittleSwipeMenuCell)convertView).setStillSelected(((LittleSwipeActivity)context).getSelectedIndex() == position);
		}
		
		// A new listener is set on every bind, so a recycled cell opens the section of its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((LittleSwipeActivity)context).switchMenuEntry(mTargets[position]);
			}
		});
	    
	    return convertView;
	}

	
	/**
	 * True only when the profile hook is on, there is at least one section, the indexed section is
	 * of PROFILE type, a user is logged in and that section allows an avatar; the length check
	 * comes before the index is read.
	 */
	private boolean showProfilePicture(int profileSectionIndex) {
		return  Settings.getGbsettingsLoginHookuserprofile()
				&& mTargets.length > 0 
				&& Settings.getGbsettingsSectionsType(mTargets[profileSectionIndex]) == SettingsConstants.ModuleType.PROFILE
				&& GBApiUserManager.instance().isLoggedIn()
				&& Settings.getGbsettingsSectionsAllowavatar(mTargets[profileSectionIndex]);
	}

	
}
