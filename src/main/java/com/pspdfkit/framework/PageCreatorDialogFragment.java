/*
 * Shows a dialog where the user picks a page pattern, background color, orientation and size, and
 * reports the result to a listener as a NativeNewPageConfiguration. One NewPageTemplate model,
 * built in onCreate from the page size passed to open, holds every choice. The pattern pager, the
 * color list and the two popup menus each write into that model, and the add button reads it once
 * to build the NewPage. The fragment lifecycle runs onCreate before onCreateView, which matters
 * because the adapters and click handlers all read model. The listener is only ever set through
 * open.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.document.processor.NewPage;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.framework.views.utils.CircleImageView;
import com.pspdfkit.utils.Size;

/** Dialog fragment for configuring and creating a new page. */
public final class PageCreatorDialogFragment extends DialogFragment {
    /**
     * Argument keys for the document page size; open writes them into the fragment arguments and
     * onCreate reads them back.
     */
    private static final String EXTRA_DOCUMENT_PAGE_WIDTH = "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_WIDTH_EXTRA";
    private static final String EXTRA_DOCUMENT_PAGE_HEIGHT = "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_HEIGHT_EXTRA";
    /**
     * Tag under which open looks the fragment up and shows it, so a second call reuses the
     * instance that is already there.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG";

    @ColorInt private int colorPrimary;
    @ColorInt private int colorAccent;
    /**
     * True when the screen is narrower than the 360 threshold checked in onCreate; it selects the
     * full-screen window in onStart and the done and back buttons in onCreateView.
     */
    private boolean compactLayout;

    private ColorAdapter colorAdapter;
    private PagePatternAdapter patternAdapter;
    NewPageTemplate model;
    /**
     * Set by open and called only from the add button; when it is null the add button just closes
     * the dialog without reporting.
     */
    PageCreatedListener listener;

    /**
     * Kept as a field so the color click handler can find pattern images by their position tag and
     * a pattern image tap can page the pager.
     */
    ViewPager pageTypesPager;
    TextView orientationLabel;
    TextView sizeLabel;

    /**
     * Scales and fades the pattern pages while they scroll, so the centred page is full size and
     * its neighbours shrink and fade beside it. It also records which pattern is selected.
     */
    final class PageScrollListener implements ViewPager.OnPageChangeListener {
        private final ViewPager pager;

        public PageScrollListener(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int scrollX = pager.getScrollX();
            int childCount = pager.getChildCount();
            int width = 0;
            for (int index = 0; index < childCount; ++index) {
                View child = pager.getChildAt(index);
                ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                if (layoutParams.isDecor) continue;

                // Offset from the current scroll in page widths: 0 is centred, -1 is one page to
                // the left and 1 is one page to the right. A zero-width child at the scroll origin
                // gives 0/0, which is NaN and is skipped.
                float transformPos = (float)(child.getLeft() - scrollX) / child.getWidth();
                if (Float.isNaN(transformPos)) {
                    continue;
                }

                width = child.getWidth();
                final int height = child.getHeight();

                if (transformPos > -1 && transformPos <= 1) {
                    // Scale falls linearly with distance but never below 0.55. Example:
                    // transformPos 0.3 gives innerScale 0.7 and deltaScale 0.3.
                    final float innerScale = Math.max(0.55f, 1 - Math.abs(transformPos));
                    final float deltaScale = 1 - innerScale;

                    float verticalMargin = height * deltaScale / 2;
                    float horizontalMargin = width * deltaScale / 2;

                    // Moves the shrunken page back toward the centre by half its lost width, less
                    // a quarter of its lost height. Example: a 200 x 300 child at 0.3 gets
                    // horizontalMargin 30 and verticalMargin 45, so translationX is -30 + 22.5 =
                    // -7.5.
                    if (transformPos < 0) {
                        child.setTranslationX(horizontalMargin - verticalMargin / 2);
                    } else {
                        child.setTranslationX(-horizontalMargin + verticalMargin / 2);
                    }

                    // Example: at scale 0.7 the alpha computed below comes to 0.15 / 0.45 * 0.25 +
                    // 0.75, about 0.833.
                    child.setScaleX(innerScale);
                    child.setScaleY(innerScale);
                    // Maps the scale range [0.55, 1] to the alpha range [0.75, 1].
                    child.setAlpha((innerScale - 0.55f) / 0.45f * 0.25f + 0.75f);
                } else {
                    // Pages at -1 or further left, or past 1 on the right, become fully
                    // transparent.
                    child.setAlpha(0);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Relies on the pager position being the enum ordinal. The adapter's patternAt and the
            // image tap handler use the same mapping.
            model.pattern = NewPageTemplate.PagePatternType.values()[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Builds one pager page per pattern type, using patternCount for the count and patternAt for
     * each page's data.
     */
    final class PagePatternAdapter extends PagerAdapter {
        private final LayoutInflater inflater;

        public PagePatternAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.pspdf__page_creator_page_pattern_item, container, false);
            NewPageTemplate.PagePatternType pagePattern = NewPageTemplate.patternAt(position);

            CircleImageView pageTypeImage = (CircleImageView) itemView.findViewById(R.id.pspdf__page_creator_page_type_image);
            pageTypeImage.setBorderColor(ContextCompat.getColor(getContext(), R.color.pspdf__page_creator_color_gray_light));
            // The image is tinted with the model's color when it is created, so pages built after
            // a color change still match that color.
            pageTypeImage.setBackgroundColor(model.color.colorValue);
            // The position tag tells the tap handler which page this is, and it lets the color
            // click handler find this image with findViewWithTag.
            pageTypeImage.setTag(position);
            pageTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedPagerItem = (int) v.getTag();
                    // Tapping a side page scrolls to it, and tapping the current page does
                    // nothing. onPageSelected then updates model.pattern.
                    if (selectedPagerItem != model.pattern.ordinal()) {
                        pageTypesPager.setCurrentItem(selectedPagerItem, true);
                    }
                }
            });

            TextView label = (TextView) itemView.findViewById(R.id.pspdf__page_creator_page_type_label);
            label.setText(pagePattern.titleRes);

            // A drawableRes of -1 means the pattern has no image, so only the tinted background
            // shows.
            if (NewPageTemplate.patternAt(position).drawableRes != -1) {
                pageTypeImage.setImageDrawable(AppCompatDrawableManager.get().getDrawable(getContext(), NewPageTemplate.patternAt(position).drawableRes));
            }

            // The pager only checks the returned object through isViewFromObject, so the view has
            // to be attached to the container here and removed again in destroyItem.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return NewPageTemplate.patternCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(NewPageTemplate.patternAt(position).titleRes);
        }
    }

    /**
     * Holds one color swatch and its checkmark. A tap makes that color the model's color and
     * repaints the pattern images.
     */
    final class ColorViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView colorView;
        final ImageView checkmark;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = (CircleImageView) itemView.findViewById(R.id.pspdf__page_creator_color_item);
            checkmark = (ImageView) itemView.findViewById(R.id.pspdf__page_creator_color_checkmark);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the item has no adapter position, for example while
                    // an adapter update is still pending.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    model.setColor(getAdapterPosition());
                    int pos = getAdapterPosition();
                    // Rebinding every item moves the checkmark, because onBindViewHolder shows it
                    // only for the entry equal to model.color.
                    colorAdapter.notifyDataSetChanged();
                    model.setColor(pos);

                    // Only pattern pages that the pager currently holds are found by their tag.
                    // Pages created later take the new color from model.color in instantiateItem.
                    for (int i = 0; i < patternAdapter.getCount(); i++) {
                        View pager = pageTypesPager.findViewWithTag(i);
                        if (pager != null) {
                            pager.setBackgroundColor(model.color.colorValue);
                        }
                    }
                }
            });
        }
    }

    /**
     * Lists every template color in a horizontal row, reading each one by index from colorAt.
     */
    final class ColorAdapter extends RecyclerView.Adapter {
        private final Context context;

        public ColorAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return NewPageTemplate.colorCount();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.pspdf__page_creator_page_color_view, null);
            ColorViewHolder colorViewHolder = new ColorViewHolder(itemView);
            return colorViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorViewHolder = (ColorViewHolder) holder;
            colorViewHolder.colorView.setBorderColor(ContextCompat.getColor(getContext(), R.color.pspdf__page_creator_color_gray_light));
            colorViewHolder.colorView.setBorderWidthDp(2);
            colorViewHolder.colorView.setBackgroundColor(NewPageTemplate.colorAt(position).colorValue);

            // Compares by reference, so only an entry that is the same object as model.color shows
            // the checkmark.
            boolean checked = NewPageTemplate.colorAt(position) == model.color;
            colorViewHolder.checkmark.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    public interface PageCreatedListener {
        /**
         * This is called when the user confirms to create a new page.
         *<p>
         * The supplied {@link NativeNewPageConfiguration} describes the page to add.
         *
         * @param newPageConfiguration The new page configuration.
         */
        void onPageConfigured(@NonNull NativeNewPageConfiguration newPageConfiguration);
    }

    /**
     * Opens the page creator dialog.
     * If an instance of the dialog is already added, only its listener is replaced.
     *
     * @param fm The fragment manager used to create the fragment.
     * @param pageCreatedListener The listener to be called when a new page is created.
     * @param documentPageWidth The width of the currently opened document.
     * @param documentPageHeight The height of the currently opened document.
     */
    public static void open(final @NonNull FragmentManager fm,
                            final @NonNull PageCreatedListener pageCreatedListener,
                            final int documentPageWidth,
                            final int documentPageHeight) {
        // Get the fragment if it's already added.
        PageCreatorDialogFragment fragment = (PageCreatorDialogFragment) fm.findFragmentByTag(PageCreatorDialogFragment.FRAGMENT_TAG);
        // Only a newly created fragment gets arguments; a reused one keeps the page size it was
        // first opened with.
        if (fragment == null) {
            fragment = new PageCreatorDialogFragment();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putInt(PageCreatorDialogFragment.EXTRA_DOCUMENT_PAGE_WIDTH, documentPageWidth);
            fragmentArgs.putInt(PageCreatorDialogFragment.EXTRA_DOCUMENT_PAGE_HEIGHT, documentPageHeight);
            fragment.setArguments(fragmentArgs);
        }
        // The listener is held in a plain field, so it is assigned on every call, for a new
        // fragment and a reused one alike.
        fragment.listener = pageCreatedListener;
        // Skips show when the found fragment is already added, so repeated calls do not stack
        // dialogs.
        if (!fragment.isAdded()) {
            fragment.show(fm, PageCreatorDialogFragment.FRAGMENT_TAG);
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window requires features to be requested before any content is set. The background is
        // cleared here and set to white in onStart.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Falls back to the A4 width or height when an argument is missing.
        int documentPageWidth = args.getInt(
                EXTRA_DOCUMENT_PAGE_WIDTH,
                (int) NewPageTemplate.PageSizeOption.A4.getSize().width);
        int documentPageHeight = args.getInt(
                EXTRA_DOCUMENT_PAGE_HEIGHT,
                (int) NewPageTemplate.PageSizeOption.A4.getSize().height);

        model = new NewPageTemplate(new Size(documentPageWidth, documentPageHeight));

        compactLayout = !DeviceUtils.isScreenWidthAtLeast(getContext(), 360);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Compact screens get a dialog that fills the whole window.
            if (compactLayout) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Use the fixed dialog width, limited to the screen width.
                int fixedWidth = (int)getResources().getDimension(R.dimen.pspdf__page_creator_dialog_width);
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: a fixed width of 1200 px on a 1080 px wide screen gives 1080 px. The
                // height always wraps the content.
                dialog.getWindow().setLayout(fixedWidth > screenWidth ? screenWidth : fixedWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // Make sure that the dialog background is correctly created (white color)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pspdf__page_creator_dialog, container);
        // Theme colors tint the header and, in the wide layout only, the button text.
        colorPrimary = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        colorAccent = ViewUtils.getThemeColor(getContext(), R.attr.colorAccent);

        // Setup the top header color.
        View header = rootView.findViewById(R.id.pspdf__page_creator_header);
        header.setBackgroundColor(colorPrimary);

        // Setup the page types pager.
        patternAdapter = new PagePatternAdapter(getContext());
        pageTypesPager = (ViewPager) rootView.findViewById(R.id.pspdf__page_creator_page_types_pager);

        // Negative margin lets neighbouring pages show beside the current one.
        pageTypesPager.setPageMargin(-ViewUtils.dpToPx(getContext(), 150));
        // Keeps up to two pages alive on each side of the current one. The neighbours that show
        // through the negative margin therefore stay attached and can be tinted by their tag.
        pageTypesPager.setOffscreenPageLimit(2);
        pageTypesPager.setAdapter(patternAdapter);
        // This listener does the scaling and fading and also keeps model.pattern in step with the
        // selected page.
        pageTypesPager.addOnPageChangeListener(new PageScrollListener(pageTypesPager));

        // Setup the color RV.
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorAdapter = new ColorAdapter(getContext());
        RecyclerView colorsRV = (RecyclerView) rootView.findViewById(R.id.pspdf__page_creator_color_recycler_view);
        colorsRV.setLayoutManager(llm);
        colorsRV.setAdapter(colorAdapter);

        // Setup the buttons and their actions
        final View addBtn = rootView.findViewById(compactLayout ? R.id.pspdf__page_creator_done_btn : R.id.pspdf__page_creator_add_btn);
        // The compact layout uses the done and back buttons and hides the footer. The wide layout
        // uses the add and cancel buttons. Only the chosen pair is made visible and wired up
        // below.
        addBtn.setVisibility(View.VISIBLE);

        final View cancelBtn = rootView.findViewById(compactLayout ? R.id.pspdf__page_creator_back_btn : R.id.pspdf__page_creator_cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);

        if (compactLayout) {
            rootView.findViewById(R.id.pspdf__page_creator_footer).setVisibility(View.GONE);
        } else {
            ((TextView) addBtn).setTextColor(colorAccent);
            ((TextView) cancelBtn).setTextColor(colorAccent);
            // In the wide layout only, the title gets a 24 dp left inset.
            rootView.findViewById(R.id.pspdf__page_creator_title).setPadding(ViewUtils.dpToPx(getContext(), 24), 0 ,0, 0);
        }

        orientationLabel = (TextView) rootView.findViewById(R.id.pspdf__page_creator_orientation_label);
        sizeLabel = (TextView) rootView.findViewById(R.id.pspdf__page_creator_size_label);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass the configuration to the listener.
                if (listener != null) {
                    NewPageTemplate model = PageCreatorDialogFragment.this.model;
                    // USE_DOCUMENT_SIZE takes model.customSize; every other option supplies its
                    // own fixed size.
                    Size size = model.pageSize == NewPageTemplate.PageSizeOption.USE_DOCUMENT_SIZE ? model.customSize : model.pageSize.getSize();
                    int selectedOrientation = model.sizeIndex;

                    // Normalises the size to landscape first, with the longer side as the width,
                    // so the orientation choice alone decides the final shape.
                    final float width = Math.max(size.width, size.height);
                    // Example: a 595 x 842 size gives width 842 and height 595. FIRST_OPTION
                    // (portrait) then builds Size(595, 842), and any other value builds Size(842,
                    // 595).
                    final float height = Math.min(size.width, size.height);

                    // Use the selected orientation.
                    final NewPage newPage = NewPage.patternPage(selectedOrientation == NewPageTemplate.OptionConstants.FIRST_OPTION ? new Size(height, width) : new Size(width, height), model.pattern.pagePattern)
                            .backgroundColor(model.color.colorValue)
                            .rotation(0)
                            .build();

                    // The dialog is dismissed after this call, and it is also dismissed when no
                    // listener was set.
                    listener.onPageConfigured(newPage.getNewPageConfiguration());
                }

                // Dismiss the dialog.
                PageCreatorDialogFragment.this.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageCreatorDialogFragment.this.dismiss();
            }
        });

        // Portrait stores FIRST_OPTION and landscape stores SECOND_OPTION in model.sizeIndex,
        // which the add button reads.
        View orientationSelectionBtn = rootView.findViewById(R.id.pspdf__page_creator_orientation_btn);
        orientationSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                PopupMenu popupMenu = new PopupMenu(getContext(), btnView);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.pspdf__menu_page_creator_orientation, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The label takes the tapped item's title even when the id matches neither
                        // branch below. In that case sizeIndex keeps its earlier value.
                        orientationLabel.setText(item.getTitle());

                        if (item.getItemId() == R.id.pspdf__menu_orientation_portrait) {
                            model.sizeIndex = NewPageTemplate.OptionConstants.FIRST_OPTION;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_landscape) {
                            model.sizeIndex = NewPageTemplate.OptionConstants.SECOND_OPTION;
                        }

                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        final View sizeSelectionBtn = rootView.findViewById(R.id.pspdf__page_creator_size_btn);
        sizeSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                // The menu is anchored to the captured size button, and its items map one to one
                // onto PageSizeOption values.
                PopupMenu popupMenu = new PopupMenu(getContext(), sizeSelectionBtn);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.pspdf__menu_page_creator_size, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        sizeLabel.setText(item.getTitle());

                        // An item id that matches no branch leaves model.pageSize unchanged,
                        // although the label above has already changed.
                        if (item.getItemId() == R.id.pspdf__menu_orientation_use_document_size) {
                            model.pageSize = NewPageTemplate.PageSizeOption.USE_DOCUMENT_SIZE;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a4) {
                            model.pageSize = NewPageTemplate.PageSizeOption.A4;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a5) {
                            model.pageSize = NewPageTemplate.PageSizeOption.A5;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_letter) {
                            model.pageSize = NewPageTemplate.PageSizeOption.US_LETTER;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_legal) {
                            model.pageSize = NewPageTemplate.PageSizeOption.US_LEGAL;
                        }

                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        return rootView;
    }
}
