/*
 * Shows a full-size placeholder page with an image, a title, content text and an action button for
 * four states: no network, no data, a 404 and a general error, with some images chosen per client
 * type. Construction inflates a fixed layout, records that layout's text values, applies XML
 * attributes and the chosen type's image and strings, then pushes everything to the views through
 * show(). State lives in three TextParams holders plus imageDrawable and showRefresh.
 * showPageByType only fills that state and show applies it, so each type setter calls them in that
 * order. Static copy methods restyle outside views to match this page's look.
 */
package com.lorvonix.lib.widget.placeholder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvonix.abnormalpage.R;

public class MBPlaceholderView extends RelativeLayout {
    
    private static final String TAG = "AbnormalLayout";
    
    /**
     * Cached in init so sp2px can read display metrics; it stays null if init returned early.
     */
    private Context context;
    
    /**
     * Pending text, color, size and background for the title view; show() copies them onto
     * tvTitle, and the content and action holders work the same way for their views.
     */
    private final TextParams titleText = new TextParams();
    private final TextParams contentText = new TextParams();
    private final TextParams actionText = new TextParams();
    
    /**
     * These two defaults are encoded by initParams as the fallback values of the placeholder_type
     * and app_type attributes, so a layout without those attributes gets a common error page with
     * driver images.
     */
    private MBPlaceholderType mbPlaceholderType = MBPlaceholderType.PLACEHOLDER_TYPE_COMMON;
    private MBAppTypeForBiz mbAppTypeForBiz = MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_DRIVER;
    
    private ImageView imageView;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvAction;
    
    /**
     * Kept between show() calls; while it is null, show() leaves whatever image the ImageView
     * already has.
     */
    private Drawable imageDrawable;
    /**
     * Written only in initParams, yet show() uses it on every call to set the action view's
     * visibility.
     */
    private boolean showRefresh = false;
    /**
     * Read when the click happens, so a listener set after construction still receives clicks;
     * with none set, clicks are ignored.
     */
    private OnRefreshClickListener onRefreshClickListener;
    
    public MBPlaceholderView(Context context) {
        super(context);
        init(null);
    }
    
    public MBPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public MBPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    
    public MBPlaceholderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }
    
    /**
     * Order matters: views must exist before initData reads their text, the type strings must be
     * set before XML overrides in initParams, and show() runs last to push the collected state
     * onto the views.
     */
    private void init(AttributeSet attrs) {
        this.context = getContext();
        // With no context nothing is inflated and the view fields stay null, so any later show()
        // or setter would fail on them.
        if (context == null) {
            return;
        }
        initView();
        initData();
        initParams(getContext(), attrs);
        show();
    }
    
    private void initView() {
        // Inflated without a parent, so the root gets no layout params from XML.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_abnormal_page, null);
        // The root must fill this RelativeLayout, because without a parent at inflate time it has
        // no size rules of its own.
        root.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView = root.findViewById(R.id.image);
        tvTitle = root.findViewById(R.id.tv_title);
        tvContent = root.findViewById(R.id.tv_content);
        tvAction = root.findViewById(R.id.tv_action_refresh);
        // The listener is looked up on each click, not captured here, so replacing or clearing it
        // later takes effect at once.
        tvAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRefreshClickListener != null) {
                    onRefreshClickListener.onRefresh(v);
                }
            }
        });
        addView(root);
    }
    
    /**
     * Takes a snapshot of the text values from the inflated layout. When initParams gets a
     * TypedArray it overwrites every color and size recorded here with its own defaults, so only
     * the texts can survive: the action text always survives unless action_txt is given.
     */
    private void initData() {
        titleText.text = tvTitle.getText().toString();
        titleText.textColor = tvTitle.getCurrentTextColor();
        titleText.textSize = tvTitle.getTextSize();
        
        contentText.text = tvContent.getText().toString();
        contentText.textColor = tvContent.getCurrentTextColor();
        contentText.textSize = tvContent.getTextSize();
        
        actionText.text = tvAction.getText().toString();
        actionText.textColor = tvAction.getCurrentTextColor();
        actionText.textSize = tvAction.getTextSize();
    }
    
    private void initParams(Context context, AttributeSet attrs) {
        // Any attribute missing from the XML falls back to the default passed to each getter
        // below, and a constructor that gets no AttributeSet ends up with every default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MBPlaceholderView);
        if (a != null) {
            // Encodes the current client type as the attribute's integer, 1 for shipper and 0
            // otherwise, so a missing app_type keeps the field unchanged.
            int tempAppType = mbAppTypeForBiz == MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper ? 1 : 0;
            setClientTypeByAttrs(a.getInt(R.styleable.MBPlaceholderView_app_type, tempAppType));
            int tempPageType = getIntValueByMBPlaceholderType(mbPlaceholderType);
            setMBPlaceholderTypeByAttrs(a.getInt(R.styleable.MBPlaceholderView_placeholder_type, tempPageType));
            // Runs before image_src and show_action are read, so an XML image overrides the type's
            // image and the show_action default can use the action visibility the type just set.
            showPageByType();
            // A null image_src keeps the drawable picked by showPageByType.
            imageDrawable = a.getDrawable(R.styleable.MBPlaceholderView_image_src) == null ? imageDrawable
                    : a.getDrawable(R.styleable.MBPlaceholderView_image_src);
            // Default example: placeholder_type 1 gives NO_DATA, whose branch hides the action
            // view, so showRefresh becomes false unless show_action says otherwise.
            showRefresh = a.getBoolean(R.styleable.MBPlaceholderView_show_action, tvAction.getVisibility() == View.VISIBLE);
            String title = a.getString(R.styleable.MBPlaceholderView_title_txt);
            // The fallback size is in pixels: with scaledDensity 2.0, sp2px(16f) is 16 times 2.0
            // plus 0.5, which is 32.5 and truncates to 32 px.
            float titleTxtSize = a.getDimension(R.styleable.MBPlaceholderView_title_txt_size, sp2px(16f));
            int titleTxtColor = a.getColor(R.styleable.MBPlaceholderView_title_txt_color,
                    context.getResources().getColor(R.color.color_title));
            Drawable titleTxtBackground = a.getDrawable(R.styleable.MBPlaceholderView_title_txt_background);
            Log.i(TAG, "title = " + title + "/" + titleTxtSize + "/" + titleTxtColor + "/" + titleTxtBackground);
            // A missing title keeps the type's string set just above by showPageByType; size and
            // color, by contrast, are always replaced.
            if (title != null) {
                titleText.text = title;
            }
            titleText.textSize = titleTxtSize;
            titleText.textColor = titleTxtColor;
            if (titleTxtBackground != null) {
                titleText.background = titleTxtBackground;
            }
            
            String content = a.getString(R.styleable.MBPlaceholderView_content_txt);
            float contentTxtSize = a.getDimension(R.styleable.MBPlaceholderView_content_txt_size, sp2px(14f));
            int contentTxtColor = a.getColor(R.styleable.MBPlaceholderView_content_txt_color,
                    context.getResources().getColor(R.color.color_content));
            Drawable contentTxtBackground = a.getDrawable(R.styleable.MBPlaceholderView_content_txt_background);
            Log.i(TAG, "content = " + content + "/" + contentTxtSize + "/" + contentTxtColor + "/" + contentTxtBackground);
            if (content != null) {
                contentText.text = content;
            }
            contentText.textSize = contentTxtSize;
            contentText.textColor = contentTxtColor;
            if (contentTxtBackground != null) {
                contentText.background = contentTxtBackground;
            }
            
            String action = a.getString(R.styleable.MBPlaceholderView_action_txt);
            float actionTxtSize = a.getDimension(R.styleable.MBPlaceholderView_action_txt_size, sp2px(14f));
            int actionTxtColor = a.getColor(R.styleable.MBPlaceholderView_action_txt_color,
                    context.getResources().getColor(R.color.color_action));
            Drawable actionTxtBackground = a.getDrawable(R.styleable.MBPlaceholderView_action_txt_background);
            Log.i(TAG, "action = " + action + "/" + actionTxtSize + "/" + actionTxtColor + "/" + actionTxtBackground);
            if (action != null) {
                actionText.text = action;
            }
            actionText.textSize = actionTxtSize;
            actionText.textColor = actionTxtColor;
            if (actionTxtBackground != null) {
                actionText.background = actionTxtBackground;
            }
            
            // Recycled only after every attribute is read, since the TypedArray cannot be used
            // afterwards.
            a.recycle();
        }
    }
    
    /**
     * Only updates imageDrawable, the title and content text and the action visibility; nothing
     * about the image or text reaches the views until show() runs. A null type changes nothing.
     */
    private void showPageByType() {
        if (mbPlaceholderType == null) {
            return;
        }
        Log.i(TAG, "current page type = " + mbPlaceholderType);
        switch (mbPlaceholderType) {
            case PLACEHOLDER_TYPE_NO_NETWORK: showNoNetWork(); break;
            case PLACEHOLDER_TYPE_NO_DATA: showNoData(); break;
            case PLACEHOLDER_TYPE_404: show404(); break;
            case PLACEHOLDER_TYPE_COMMON: showCommonError(); break;
            default:
                break;
        }
    }
    
    /**
     * Any client type other than shipper, including null, falls through to the driver image.
     */
    private void showNoNetWork() {
        imageDrawable = mbAppTypeForBiz == MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper
                ? getResources().getDrawable(R.drawable.lib_placeholder_net_error_shipper)
                : getResources().getDrawable(R.drawable.lib_placeholder_net_error_driver);
        titleText.text = getResources().getString(R.string.no_network_title);
        contentText.text = getResources().getString(R.string.no_network_content);
        tvAction.setVisibility(View.VISIBLE);
    }
    
    private void show404() {
        imageDrawable = mbAppTypeForBiz == MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper
                ? getResources().getDrawable(R.drawable.lib_placeholder_404_shipper)
                : getResources().getDrawable(R.drawable.lib_placeholder_404_driver);
        titleText.text = getResources().getString(R.string.error_404_title);
        contentText.text = getResources().getString(R.string.error_404_content);
        tvAction.setVisibility(View.GONE);
    }
    
    private void showCommonError() {
        imageDrawable = mbAppTypeForBiz == MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper
                ? getResources().getDrawable(R.drawable.lib_placeholder_common_error_shipper)
                : getResources().getDrawable(R.drawable.lib_placeholder_common_error_driver);
        titleText.text = getResources().getString(R.string.common_title);
        contentText.text = getResources().getString(R.string.common_content);
        tvAction.setVisibility(View.VISIBLE);
    }
    
    /**
     * Uses one image for both client types, unlike the other three pages.
     */
    private void showNoData() {
        imageDrawable = getResources().getDrawable(R.drawable.lib_placeholder_no_data);
        titleText.text = getResources().getString(R.string.no_data_title);
        contentText.text = getResources().getString(R.string.no_data_content);
        tvAction.setVisibility(View.GONE);
    }
    
    private void show() {
        show(true);
    }
    
    /**
     * With setTextDefaultStyle false, only the image, text and action visibility are applied, so
     * colors, sizes and backgrounds that callers set on the views directly are kept.
     */
    private void show(boolean setTextDefaultStyle) {
        if (imageDrawable != null) {
            imageView.setImageDrawable(imageDrawable);
        }
        
        // This overrides the visibility that showPageByType just set, because showRefresh is fixed
        // at construction; changing the type later does not change whether the action shows.
        tvAction.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        
        setTextParams(tvTitle, titleText);
        setTextParams(tvContent, contentText);
        setTextParams(tvAction, actionText);
        
        if (setTextDefaultStyle) {
            setTextDefaultStyle(tvTitle, titleText);
            setTextDefaultStyle(tvContent, contentText);
            setTextDefaultStyle(tvAction, actionText);
        }
    }
    
    /**
     * A null text leaves the view's current text in place instead of clearing it.
     */
    private void setTextParams(TextView textView, TextParams textParams) {
        if (textParams.text != null) {
            textView.setText(textParams.text);
        }
    }
    
    /**
     * Sizes are stored in pixels (from getTextSize or getDimension), hence the pixel unit here; a
     * null background keeps the view's existing background, so it can't be cleared through this
     * path.
     */
    private void setTextDefaultStyle(TextView textView, TextParams textParams) {
        textView.setTextColor(textParams.textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textParams.textSize);
        if (textParams.background != null) {
            textView.setBackground(textParams.background);
        }
    }
    
    /**
     * Codes 0 to 3 map to no network, no data, 404 and common; any other value leaves the current
     * type unchanged.
     */
    private void setMBPlaceholderTypeByAttrs(int attrType) {
        switch (attrType) {
            case 0:
                mbPlaceholderType = MBPlaceholderType.PLACEHOLDER_TYPE_NO_NETWORK;
                break;
            case 1:
                mbPlaceholderType = MBPlaceholderType.PLACEHOLDER_TYPE_NO_DATA;
                break;
            case 2:
                mbPlaceholderType = MBPlaceholderType.PLACEHOLDER_TYPE_404;
                break;
            case 3:
                mbPlaceholderType = MBPlaceholderType.PLACEHOLDER_TYPE_COMMON;
                break;
            default:
                break;
        }
    }
    
    /**
     * Inverse of setMBPlaceholderTypeByAttrs, used to build the attribute default; anything not
     * matched, null included, maps to 3, the common error.
     */
    private int getIntValueByMBPlaceholderType(MBPlaceholderType type) {
        if (type == MBPlaceholderType.PLACEHOLDER_TYPE_NO_NETWORK) {
            return 0;
        } else if (type == MBPlaceholderType.PLACEHOLDER_TYPE_NO_DATA) {
            return 1;
        } else if (type == MBPlaceholderType.PLACEHOLDER_TYPE_404) {
            return 2;
        } else {
            return 3;
        }
    }
    
    /**
     * 0 selects driver and 1 shipper; other codes leave the client type as it is.
     */
    private void setClientTypeByAttrs(int attrType) {
        switch (attrType) {
            case 0:
                mbAppTypeForBiz = MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_DRIVER;
                break;
            case 1:
                mbAppTypeForBiz = MBAppTypeForBiz.MB_APP_TYPE_FOR_BIZ_Shipper;
                break;
            default:
                break;
            
        }
    }
    
    /**
     * Rounds to the nearest pixel using the font scale: 14 sp at scaledDensity 3.0 gives 42.5,
     * cast to 42.
     */
    private int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    
    public MBPlaceholderType getMbPlaceholderType() {
        return mbPlaceholderType;
    }
    
    /**
     * Rebuilds the page for the new type and resets text colors and sizes from the stored values;
     * the title and content text are replaced by the type's strings, including any given through
     * XML.
     */
    public void setMbPlaceholderType(MBPlaceholderType mbPlaceholderType) {
        this.mbPlaceholderType = mbPlaceholderType;
        showPageByType();
        show();
    }
    
    /**
     * Same rebuild as setMbPlaceholderType, but the views keep their current text color, size and
     * background.
     */
    public void setMbPlaceholderTypeWithoutStyle(MBPlaceholderType mbPlaceholderType) {
        this.mbPlaceholderType = mbPlaceholderType;
        showPageByType();
        show(false);
    }
    
    public MBAppTypeForBiz getMbAppTypeForBiz() {
        return mbAppTypeForBiz;
    }
    
    /**
     * Re-runs the type's page so the image matching the new client type is loaded, then reapplies
     * the stored text style.
     */
    public void setMbAppTypeForBiz(MBAppTypeForBiz mbAppTypeForBiz) {
        this.mbAppTypeForBiz = mbAppTypeForBiz;
        showPageByType();
        show();
    }
    
    public void setMbAppTypeForBizWithoutStyle(MBAppTypeForBiz mbAppTypeForBiz) {
        this.mbAppTypeForBiz = mbAppTypeForBiz;
        showPageByType();
        show(false);
    }
    
    /**
     * These getters return the live views; edits to them last until the next show() call, which
     * rewrites their text and, in the styled setters, their color and size.
     */
    public ImageView getImageView() {
        return imageView;
    }
    
    public TextView getTvTitle() {
        return tvTitle;
    }
    
    public TextView getTvContent() {
        return tvContent;
    }
    
    public TextView getTvAction() {
        return tvAction;
    }
    
    public void setOnRefreshClickListener(OnRefreshClickListener onRefreshClickListener) {
        this.onRefreshClickListener = onRefreshClickListener;
    }
    
    /**
     * Called with the clicked action view each time it is tapped.
     */
    public interface OnRefreshClickListener {
        
        void onRefresh(View v);
    }
    
    /**
     * Holds values waiting to be applied to one TextView; textSize is in pixels.
     */
    private static class TextParams {
        
        private String text;
        private int textColor;
        private float textSize;
        private Drawable background;
        
    }
    
    /**
     * The attribute codes 0 to 3 follow this declaration order, but the mapping is written out in
     * the two helpers above, so reordering the constants does not change it.
     */
    public enum MBPlaceholderType {
        
        /**
         * 无网络
         */
        PLACEHOLDER_TYPE_NO_NETWORK,
        /**
         * 无数据
         */
        PLACEHOLDER_TYPE_NO_DATA,
        /**
         * 访问的页面不存在
         */
        PLACEHOLDER_TYPE_404,
        /**
         * 通用错误
         */
        PLACEHOLDER_TYPE_COMMON
    }
    
    /**
     * The app_type attribute uses 0 for driver and 1 for shipper.
     */
    public enum MBAppTypeForBiz {
        
        /**
         * 司机端
         */
        MB_APP_TYPE_FOR_BIZ_DRIVER,
        /**
         * 货主端
         */
        MB_APP_TYPE_FOR_BIZ_Shipper
    }
    
    /**
     * Gives an outside ImageView the page's image look: no padding, a 240 dp square and a 57 dp
     * top margin, centered horizontally. The view must already have layout params, since they are
     * dereferenced without a check.
     */
    public static void copyImageStyle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setPadding(0, 0, 0, 0);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = dip2px(imageView.getContext(), 240);
        layoutParams.height = dip2px(imageView.getContext(), 240);
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = dip2px(imageView.getContext(), 57f);
            ((MarginLayoutParams) layoutParams).leftMargin = 0;
            ((MarginLayoutParams) layoutParams).rightMargin = 0;
            ((MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        // Inside a LinearLayout, centering is done by setting the parent's gravity, which moves
        // all of that parent's children, not only this view.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(CENTER_HORIZONTAL);
        } else {
            ViewParent viewParent = imageView.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        imageView.setLayoutParams(layoutParams);
    }
    
    /**
     * Restyles an outside title view: wrap-content size, 40 dp side padding, centered bold text in
     * the title color at size 16, which this setTextSize overload reads as sp. It needs existing
     * layout params.
     */
    public static void copyTitleStyle(TextView tvTitle) {
        if (tvTitle == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tvTitle.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvTitle.setPadding(dip2px(tvTitle.getContext(), 40f), 0, dip2px(tvTitle.getContext(), 40f), 0);
        tvTitle.setLineSpacing(dip2px(tvTitle.getContext(), 5), 1);
        tvTitle.setTextColor(tvTitle.getContext().getResources().getColor(R.color.color_title));
        tvTitle.setTextSize(16);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.getPaint().setFakeBoldText(true);
        // Margins and rules are edited on this same params object after this call, so the final
        // setLayoutParams below is what makes a new layout pass pick them up.
        tvTitle.setLayoutParams(layoutParams);
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = 0;
            ((MarginLayoutParams) layoutParams).leftMargin = 0;
            ((MarginLayoutParams) layoutParams).rightMargin = 0;
            ((MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(CENTER_HORIZONTAL);
        } else {
            ViewParent viewParent = tvTitle.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        tvTitle.setLayoutParams(layoutParams);
    }
    
    /**
     * Matches the content style: centered 14 sp text in the content color, 40 dp side padding, 3
     * dp extra line spacing and a 7 dp top margin, centered horizontally. It needs existing layout
     * params.
     */
    public static void copyContentStyle(TextView tvContent) {
        if (tvContent == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tvContent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvContent.setPadding(dip2px(tvContent.getContext(), 40f), 0, dip2px(tvContent.getContext(), 40f), 0);
        tvContent.setLineSpacing(dip2px(tvContent.getContext(), 3), 1);
        tvContent.setTextColor(tvContent.getContext().getResources().getColor(R.color.color_content));
        tvContent.setTextSize(14);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setLayoutParams(layoutParams);
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = dip2px(tvContent.getContext(), 7f);
            ((MarginLayoutParams) layoutParams).leftMargin = 0;
            ((MarginLayoutParams) layoutParams).rightMargin = 0;
            ((MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(CENTER_HORIZONTAL);
        } else {
            ViewParent viewParent = tvContent.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        tvContent.setLayoutParams(layoutParams);
    }
    
    /**
     * Styles a TextView as the action button: rounded background, a minimum of 92 by 32 dp, 32 dp
     * by 9 dp padding, bold centered 14 sp text, a 20 dp top margin and horizontal centering. It
     * needs existing layout params.
     */
    public static void copyActionStyle(TextView tvActionRefresh) {
        if (tvActionRefresh == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = tvActionRefresh.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        tvActionRefresh.setBackground(tvActionRefresh.getContext().getResources().getDrawable(R.drawable.button_radius));
        tvActionRefresh.setMinWidth(dip2px(tvActionRefresh.getContext(), 92f));
        tvActionRefresh.setMinHeight(dip2px(tvActionRefresh.getContext(), 32f));
        tvActionRefresh.setPadding(dip2px(tvActionRefresh.getContext(), 32f), dip2px(tvActionRefresh.getContext(), 9f),
                dip2px(tvActionRefresh.getContext(), 32f), dip2px(tvActionRefresh.getContext(), 9f));
        tvActionRefresh.setTextColor(tvActionRefresh.getContext().getResources().getColor(R.color.color_action));
        tvActionRefresh.setTextSize(14);
        tvActionRefresh.setGravity(Gravity.CENTER);
        tvActionRefresh.getPaint().setFakeBoldText(true);
        tvActionRefresh.setLayoutParams(layoutParams);
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = dip2px(tvActionRefresh.getContext(), 20f);
            ((MarginLayoutParams) layoutParams).leftMargin = 0;
            ((MarginLayoutParams) layoutParams).rightMargin = 0;
            ((MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(CENTER_HORIZONTAL);
        } else {
            ViewParent viewParent = tvActionRefresh.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        tvActionRefresh.setLayoutParams(layoutParams);
    }
    
    /**
     * Same styling as the TextView overload for a Button, loading the background by resource id
     * instead of by drawable.
     */
    public static void copyActionStyle(Button btnActionRefresh) {
        if (btnActionRefresh == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = btnActionRefresh.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        btnActionRefresh.setBackgroundResource(R.drawable.button_radius);
        btnActionRefresh.setMinWidth(dip2px(btnActionRefresh.getContext(), 92f));
        btnActionRefresh.setMinHeight(dip2px(btnActionRefresh.getContext(), 32f));
        btnActionRefresh.setPadding(dip2px(btnActionRefresh.getContext(), 32f), dip2px(btnActionRefresh.getContext(), 9f),
                dip2px(btnActionRefresh.getContext(), 32f), dip2px(btnActionRefresh.getContext(), 9f));
        btnActionRefresh.setTextColor(btnActionRefresh.getContext().getResources().getColor(R.color.color_action));
        btnActionRefresh.setTextSize(14);
        btnActionRefresh.setGravity(Gravity.CENTER);
        btnActionRefresh.getPaint().setFakeBoldText(true);
        btnActionRefresh.setLayoutParams(layoutParams);
        if (layoutParams instanceof MarginLayoutParams) {
            ((MarginLayoutParams) layoutParams).topMargin = dip2px(btnActionRefresh.getContext(), 20f);
            ((MarginLayoutParams) layoutParams).leftMargin = 0;
            ((MarginLayoutParams) layoutParams).rightMargin = 0;
            ((MarginLayoutParams) layoutParams).bottomMargin = 0;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(CENTER_HORIZONTAL);
        } else {
            ViewParent viewParent = btnActionRefresh.getParent();
            if (viewParent instanceof LinearLayout) {
                ((LinearLayout) viewParent).setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        btnActionRefresh.setLayoutParams(layoutParams);
    }
    
    /**
     * Converts dp to pixels with rounding: at density 1.5, 240 dp gives 360.5, truncated to 360
     * px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);
    }
    
}
