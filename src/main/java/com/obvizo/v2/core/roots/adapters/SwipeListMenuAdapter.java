/*
 * Builds the main swipe menu as an expandable list: each section is a group row, and the
 * subsections of expandable category sections are its child rows. The constructor reads every
 * section's style from Settings once into parallel arrays indexed by section position. A second
 * pass fills in the subsection styles, and the view methods read those arrays to set up
 * SwipeMenuCell rows. When the profile hook, no-header and centered settings are all on, the first
 * section is left out and each group position is shifted by one to find its section. The Context
 * is cast to SwipeActivity for selection state and clicks.
 */
package com.obvizo.v2.core.roots.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.obvizo.raas.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.roots.activities.SwipeActivity;
import com.obvizo.v2.core.roots.views.SwipeMenuCell;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppApiUser;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class SwipeListMenuAdapter extends BaseExpandableListAdapter {

    private Context context;
	/**
	 * Section ids in menu order; a null array yields zero sections and leaves every style array
	 * unallocated.
	 */
	public String[] mTargets;
	private int mNbSections;
	public int mDividerColor;
	public SettingsConstants.SeparatorType mDividerType;

	
	public int[] mTitleOffColor;
	public int[] mTitleOnColor;
	public int[] mTitleFontSize;
	public Typeface[] mTitleTypeface;
	
	public Drawable[] mBackgroundMaskOn;
	public Drawable[] mBackgroundMaskOff;
	public Drawable[] mIconsOn;
	public Drawable[] mIconsOff;
	public String[] mTitles;
	
	//Variables for classic expandable menu

	public int[] mSubsectionsTitleOffColor;
	public int[] mSubsectionsTitleOnColor;
	public Drawable[] mSubsectionsBackgroundMaskOn;
	public int[] mSubsectionsSelectedBackgroundColor;

	public Drawable[] mSubsectionsBackgroundMaskOff;
	public int[] mSubsectionsDividerColor;
	public SettingsConstants.SeparatorType[] mSubsectionsDividerType;

	
	public SwipeListMenuAdapter(Context context, String[] targets) {
		super();
		this.context = context;
		
		mTargets = targets;
		
		// Returns early, leaving the section count at zero and all style arrays null.
		if (mTargets == null){
			mNbSections = 0;
			return;
		}
		
	    mNbSections = mTargets.length;

	    mDividerColor=Settings.getGbsettingsRootMenuSeparatorcolor();
	    mDividerType = Settings.getGbsettingsRootMenuSeparatortype();


		mTitleOffColor = new int[mNbSections];
		mTitleOnColor = new int[mNbSections];
		mTitleFontSize = new int[mNbSections];
		mTitleTypeface = new Typeface[mNbSections];

		mBackgroundMaskOn = new Drawable[mNbSections];
		mBackgroundMaskOff = new Drawable[mNbSections];
		mIconsOn = new Drawable[mNbSections];
		mIconsOff = new Drawable[mNbSections];
		mTitles = new String[mNbSections];

		mSubsectionsTitleOffColor = new int[mNbSections];
		mSubsectionsTitleOnColor = new int[mNbSections];
		mSubsectionsBackgroundMaskOn = new Drawable[mNbSections];
		mSubsectionsSelectedBackgroundColor = new int[mNbSections];
		mSubsectionsBackgroundMaskOff = new Drawable[mNbSections];
		mSubsectionsDividerColor = new int[mNbSections];
		mSubsectionsDividerType = new SettingsConstants.SeparatorType[mNbSections];
	    
	    
	    Resources res = context.getResources();

	    for(int index = 0; index < mNbSections; index ++){

	    	String id = mTargets[index];
	    	
	        /* Background */
	        String image = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(id);
	        // The raw selected color is kept apart from the drawable below because cells receive
	        // it for both group and child rows.
	        mSubsectionsSelectedBackgroundColor[index] = Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(id);

	        // A configured image wins over the plain color, here and for the normal background.
	        if (image != null){
	        	 mBackgroundMaskOn[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	 mBackgroundMaskOn[index] = new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(id));
	        }
	        
	        image = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(id);

	        if (image != null){
	        	 mBackgroundMaskOff[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	 mBackgroundMaskOff[index] = new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(id));
	        }

	        String textureImage = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(id);
	        Bitmap off_texture = null;
	        if (textureImage != null)
	        {
	        	off_texture = DataManager.instance().getSettingsBitmap(textureImage);
	        }
	        int off_color = Settings.getGbsettingsSectionsMenuIconNormalcolor(id);
	        
		    textureImage = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(id);
		    Bitmap on_texture = null;
		    if (textureImage != null)
	        {
	        	on_texture = DataManager.instance().getSettingsBitmap(textureImage);
	        }
	        int on_color = Settings.getGbsettingsSectionsMenuIconSelectedcolor(id);
		    
		    mTitleOffColor[index] = Settings.getGbsettingsSectionsMenuTextfontColor(id);
		    mTitleOnColor[index] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(id);
		    // Every section gets the same root-level swipe title size, while colors and typeface
		    // are read per section.
		    mTitleFontSize[index] = Settings.getGbsettingsRootSwipeTitlefontSize();

		    mTitleTypeface[index] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(id));

	    	/*Icons*/
		    image = Settings.getGbsettingsSectionsIconImageImageUrl(id);
		    // Without an icon image both icon slots stay null.
		    if (image!=null){
	
		    	Bitmap bmp = DataManager.instance().getSettingsBitmap(image);
	
		    	// Colored icons are used unchanged in both states. Others get two tinted copies
		    	// from the selected and normal texture and color, where a texture is null when
		    	// none is configured.
		    	if(Settings.getGbsettingsSectionsIconImageIscolored(id)){
		    		mIconsOn[index] =  new BitmapDrawable(res, bmp); 
		    		mIconsOff[index] =  new BitmapDrawable(res, bmp); 
		    	}else{
		    		mIconsOn[index] = new BitmapDrawable(res, UiUtils.createTexturedOrColoredBitmap(bmp, on_texture, on_color)); 
		    		mIconsOff[index] = new BitmapDrawable(res, UiUtils.createTexturedOrColoredBitmap(bmp, off_texture, off_color)); 
		    	}
		    }
	
		    /*Titles*/
		    String t = Settings.getGbsettingsSectionsTitle(id);
		    if (t!=null)
		    	mTitles[index] = t;
	    }
	    
    	// Runs once after the loop and only when at least one section exists, so the account label
    	// replaces whatever title section 0 had.
    	if (mNbSections > 0 && Settings.getGbsettingsLoginHookuserprofile())
    		mTitles[0] = Languages.getMyAccount();
	    
	    // Second pass that fills the child-row styles for each section, whether or not that
	    // section has subsections.
	    for(int index = 0; index < mNbSections; index ++){
	    	
	    	String id = mTargets[index];

	        mSubsectionsDividerColor[index] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatorcolor(id);
	        mSubsectionsDividerType[index] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatortype(id);

	        String image = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(id); 
	        if (image != null){
	        	 mSubsectionsBackgroundMaskOn[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	mSubsectionsBackgroundMaskOn[index] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(id));
	        }
	        
	        image = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(id);
	        if (image != null)
	        {
	        	mSubsectionsBackgroundMaskOff[index] = DataManager.instance().getSettingsDrawable(image);
	        }else{
	        	mSubsectionsBackgroundMaskOff[index] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(id));
	        }

		    mSubsectionsTitleOffColor[index] = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(id);
		    mSubsectionsTitleOnColor[index] = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(id);
	    }
	    
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		//Return the child's id, here we choose to return 0.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	    
		// Maps the group position to a section index. For example, with 4 targets and the shift
		// active, group 0 is section 1 and group 2 is section 3.
		int pos = groupPosition;
		
		// The profile section is not shown as a group in this configuration, so groups start at section 1
		if (Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
		{
			pos++;
		}
		
		// The last child takes the root menu divider color and type, so the end of a group matches
		// the group dividers; the other children use the section's subsection divider.
		if (convertView == null)
			convertView = new SwipeMenuCell(context);
		((SwipeMenuCell)convertView).initUI(context, null, null, Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[pos],childPosition), mSubsectionsTitleOnColor[pos], mSubsectionsTitleOffColor[pos], mTitleFontSize[pos], mTitleTypeface[pos], mSubsectionsBackgroundMaskOn[pos], mSubsectionsBackgroundMaskOff[pos],isLastChild?mDividerColor:mSubsectionsDividerColor[pos], isLastChild?mDividerType:mSubsectionsDividerType[pos], mSubsectionsSelectedBackgroundColor[pos], false);
		((SwipeMenuCell)convertView).showBottomDivider(true);
		((SwipeMenuCell)convertView).showTopDivider(false);
		
		((SwipeMenuCell)convertView).refresh(Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[pos], childPosition), null, null);
		
		((SwipeMenuCell)convertView).setStillSelected(((SwipeActivity)context).getSelectedIndex() == groupPosition && ((SwipeActivity)context).getSelectedSubindex() == childPosition);

		// Captures the section index for the click handler, while selection is stored as group and
		// child positions.
		final int i = pos;
		
		// A click opens subsection childPosition of that section, then records the group and child
		// positions as the current selection.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((SwipeActivity)context).switchSwipeCategorieEntry(mTargets[i], childPosition);
				((SwipeActivity)context).setSelectedIndex(groupPosition);
				((SwipeActivity)context).setSelectedSubindex(childPosition);
			}
		});
		
		
		return convertView;
	}


	/**
	 * A section has children only when subsections are enabled, its category template is
	 * EXPANDABLE and it has more than one subsection. For example, a count of 1 gives 0 children
	 * and a count of 3 gives 3. Empty targets give 0 before any index is read.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		int pos = groupPosition;
		
		// Same shift as the view methods, so child counts match the shifted groups.
		if (Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
		{
			pos++;
		}
		
		//Return the number of children in the subgroup gp of a group
		return mTargets.length > 0 
				&& Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[pos]) 
				&& Settings.getGbsettingsSectionsCategoriesTemplate(mTargets[pos]) == SettingsConstants.CategoryTemplate.EXPANDABLE
				&& Settings.getGbsettingsSectionsSubsectionsCount(mTargets[pos]) > 1 
				? Settings.getGbsettingsSectionsSubsectionsCount(mTargets[pos]) 
				: 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		
		// One group fewer when the profile section is left out: 5 sections give 4 groups.
		return Settings.getGbsettingsLoginHookuserprofile() 
				&& Settings.getGbsettingsRootMenuNoheader() 
				&& Settings.getGbsettingsRootMenuIscentered() 
				? mNbSections-1 
				: mNbSections;
	}

	@Override
	public long getGroupId(int groupPosition) {
		//Return the id of the group
		return groupPosition;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertView, ViewGroup parent) {
		
		int pos = position;
		
		// Same shift as for children; while it is active pos is at least 1, so the profile-picture
		// branch below is not taken.
		if (Settings.getGbsettingsLoginHookuserprofile() && Settings.getGbsettingsRootMenuNoheader() && Settings.getGbsettingsRootMenuIscentered())
		{
			pos++;
		}
		
		
		// A recycled cell gets this section's full style before refresh. Every group shows a
		// bottom divider, and only the first group row also shows a top one.
		if (convertView == null)
			convertView = new SwipeMenuCell(context);

		((SwipeMenuCell)convertView).initUI(context, mIconsOn[pos], mIconsOff[pos], mTitles[pos], mTitleOnColor[pos], mTitleOffColor[pos], mTitleFontSize[pos], mTitleTypeface[pos], mBackgroundMaskOn[pos], mBackgroundMaskOff[pos],mDividerColor, mDividerType, mSubsectionsSelectedBackgroundColor[pos], false);
		((SwipeMenuCell)convertView).showBottomDivider(true);

		((SwipeMenuCell)convertView).showTopDivider(position == 0);
		
		// The profile picture is shown only for section 0 when showProfilePicture allows it,
		// passing the placeholder resource, the user's picture URL and both icons. Selection
		// compares the activity's index with the group position, not the section index.
		if (pos == 0 && showProfilePicture(0))
		{
			((SwipeMenuCell)convertView).refreshWithCustomImage(mTitles[pos], 
					DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder), 
					GBAppApiUser.instance().getProfilePictureUrl(), 
					mIconsOn[pos], 
					mIconsOff[pos]);
						
			((SwipeMenuCell)convertView).setStillSelectedWithCustomImage(((SwipeActivity)context).getSelectedIndex() == position);
		}
		else
		{
			((SwipeMenuCell)convertView).refresh(mTitles[pos], mIconsOn[pos], mIconsOff[pos]);
			((SwipeMenuCell)convertView).setStillSelected(((SwipeActivity)context).getSelectedIndex() == position);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		//Return true if the same ID always refers to the same object
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		//Return true if the child is clickable (selectable)
		return true;
	}

	/**
	 * Same checks as the small menu: profile hook on, at least one section, the indexed section of
	 * PROFILE type, a logged-in user and avatars allowed. They are evaluated in that order, so the
	 * length check comes before the index is read.
	 */
	public boolean showProfilePicture(int profileSectionIndex) {
		
		return  Settings.getGbsettingsLoginHookuserprofile()
				&& mTargets.length > 0 
				&& Settings.getGbsettingsSectionsType(mTargets[profileSectionIndex]) == SettingsConstants.ModuleType.PROFILE
				&& GBApiUserManager.instance().isLoggedIn()
				&& Settings.getGbsettingsSectionsAllowavatar(mTargets[profileSectionIndex]);
	}
	
}
