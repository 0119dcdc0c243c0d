/*
 * Custom horizontal row view made of a 220-pixel icon, a weighted column with a large title and a
 * small subtitle, and two 96-pixel image buttons. Every constructor runs init, which builds and
 * attaches the icon and the text column. init only creates the buttons; they join the row when
 * addButtons is called, which the full-argument constructor does last. Each setter stores its
 * value in a public field and pushes it into the matching child view.
 */
package com.zalnolia.pocketcoderlite.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolia.pocketcoderlite.R;

public class DetailedButton extends LinearLayout {
    ImageView mIconview;
    public String titleText ;
    public String subtitle ;
    TextView mTitle;
    TextView mSubtitle;
    LinearLayout mTitleLayout;
    ImageButton mButton1;
    ImageButton mButton2;
    public Drawable iconMain;
    public Drawable button1;
    public Drawable button2;
    /**
     * These LayoutParams are static, so the children of every instance share the same objects;
     * changing one alters every row.
     */
    private static final LayoutParams param_hor = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private static final LayoutParams param_ver = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Row height of 240; all sizes here are raw pixels, not density-independent units.
     */
    private static final LayoutParams param_main = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240);
    private static final LayoutParams param_icon = new LayoutParams(220, 220);
    private static final LayoutParams param_buttons = new LayoutParams(96, 96);

    public DetailedButton(Context context) {
        super(context);
        init(null, 0);
    }

    public DetailedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DetailedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }
    /**
     * Text is always set, while null drawables leave the matching button or icon empty. Buttons
     * are added last so they sit to the right of the text column.
     */
    public DetailedButton(Context context, String titleText, String subtitle, Drawable btnleft, Drawable btnright, Drawable iconview) {
        super(context);
        init(null, 0);
        this.setTitleText(titleText);
        this.setSubtitle(subtitle);
        if(btnleft != null) {
            this.setButton1Drawable(btnleft);
        }
        if(btnright != null){
            this.setButton2Drawable(btnright);
        }
        if(iconview != null) {
            this.setIconMain(iconview);
        }
        this.addButtons();
    }

    private void init(AttributeSet attrs, int defStyle){
        Context con = this.getContext();
        this.setOrientation(HORIZONTAL);
        this.setBackgroundResource(R.drawable.button_selector);
        // Puts the background drawable into its pressed state at construction time.
        this.getBackground().setState(new int[]{android.R.attr.state_pressed});
        this.setLayoutParams(param_main);
        // init icon
        mIconview = new ImageView(con);
        mIconview.setLayoutParams(param_icon);
        mIconview.setPadding(8,8,8,8);
        this.addView(mIconview);
        // init title text
        mTitle = new TextView(con);
        mTitle.setTextSize(24);
        mTitle.setLayoutParams(param_ver);
        // init subtitle text
        mSubtitle = new TextView(con);
        mSubtitle.setTextSize(12);
        mSubtitle.setLayoutParams(param_ver);

        mTitleLayout = new LinearLayout(con);
        mTitleLayout.setOrientation(VERTICAL);
        mTitleLayout.addView(mTitle);
        mTitleLayout.addView(mSubtitle);
        // Weight 1 lets the text column take all the width left between the icon and the buttons.
        mTitleLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,1));
        this.addView(mTitleLayout);
        // init buttons
        mButton1 = new ImageButton(con);
        mButton1.setLayoutParams(param_buttons);
        mButton1.setBackgroundResource(R.drawable.button_toolbar);

        mButton2 = new ImageButton(con);
        mButton2.setLayoutParams(param_buttons);
        mButton2.setBackgroundResource(R.drawable.button_toolbar);
    }
    /**
     * Attaches both buttons at the end of the row. Call it at most once per view, because a child
     * that already has a parent makes addView throw IllegalStateException.
     */
    public void addButtons(){
        if(mButton1!=null){
            this.addView(mButton1);
        }
        if(mButton2!=null){
            this.addView(mButton2);
        }
    }
    public void setTitleText(String title){
        this.titleText = title;
        mTitle.setText(titleText);
    }
    public void setSubtitle(String title){
        this.subtitle = title;
        mSubtitle.setText(subtitle);
    }
    public void setIconMain(Drawable img){
        this.iconMain = img;
        mIconview.setImageDrawable(iconMain);
    }
    public void setButton1Drawable(Drawable img){
        // Null drawables are ignored, so this setter cannot clear a button's image.
        if(img != null && mButton1 != null) {
            this.button1 = img;
            mButton1.setImageDrawable(img);
        }
    }
    public void setButton2Drawable(Drawable img){
        if(img != null && mButton2 != null){
            this.button2 = img;
            mButton2.setImageDrawable(img);
        }
    }
    /**
     * Returns the button even before addButtons attaches it, so callers can set listeners early.
     */
    public ImageButton getButton1(){
        return mButton1;
    }
    public ImageButton getButton2(){
        return mButton2;
    }
}
