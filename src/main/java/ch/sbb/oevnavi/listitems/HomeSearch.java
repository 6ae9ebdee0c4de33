/*
 * Builds the search header at the top of the home list once inflation has finished. It loads the
 * location's background image from the IMAGE info property and sets the localized hint and
 * accessibility text. It then opens POISearchActivity when the button is tapped. No state is kept.
 */
package ch.sbb.oevnavi.listitems;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.data.AppLocation;
import ch.sbb.oevnavi.data.AppStrings;
import ch.sbb.oevnavi.general.ImageLoader;
import ch.sbb.oevnavi.pois.POISearchActivity;

/**
 * Zeigt ganz oben in der Liste das Suchfeld mit Hintergrundbild an
 */
public class HomeSearch extends RelativeLayout {

    /**
     * Constructs a new HomeSearch.
     * @param context
     */
    public HomeSearch(Context context) {
        super(context);
    }

    /**
     * Constructs a new HomeSearch.
     * @param context
     * @param attrs
     */
    public HomeSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This method is called when the view is being inflated.
     */
    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        // background image
        ImageView imageSearch = (ImageView) findViewById (R.id.imageSearchBackground);
        String imageUrl = AppLocation.getInstance(getContext()).info.getProperty("IMAGE");
        new ImageLoader(imageSearch).loadImage(imageUrl, 0);

        // search
        Button buttonSearch = (Button) findViewById (R.id.buttonSearch);
        // The button carries the spoken description, while the hint is a separate label drawn over
        // the image.
        buttonSearch.setContentDescription(AppStrings.getLCIDString(getContext(), "ACCESSIBILITY.HOME_SEARCH"));
        TextView searchHint = (TextView) findViewById(R.id.searchHint);
        searchHint.setText(AppStrings.getLCIDString(getContext(), "HOME.SEARCH_HINT"));
        buttonSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), POISearchActivity.class);
                intent.putExtra("search", 1234);
                // Passing 0 as the exit animation leaves the current screen without an exit
                // animation while the search screen slides up.
                ActivityOptions options = ActivityOptions.makeCustomAnimation(getContext(), R.anim.slide_up, 0);
                getContext().startActivity(intent, options.toBundle());
            }
        });
    }
}
