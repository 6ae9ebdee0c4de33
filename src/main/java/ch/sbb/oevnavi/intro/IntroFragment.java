/*
 * Shows one intro slide's image by reading the index and url arguments set by IntroAdapter and
 * passing the url to ImageLoader for the inflated image view.
 */
package ch.sbb.oevnavi.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import ch.sbb.oevnavi.R;
import ch.sbb.oevnavi.general.ImageLoader;

public class IntroFragment extends Fragment {

	private int myIndex = 0;
	private String text;
	private String imageURL;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the pager attaches the returned view itself.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.view_intro_slide, container, false);

		// getArguments is non-null only when the fragment was built through IntroAdapter.getItem.
		myIndex = getArguments().getInt("index");
		imageURL = getArguments().getString("url");

		ImageView imageView = (ImageView) rootView.findViewById(R.id.imageViewSlide);
		final int sizeNone = 0;
		new ImageLoader(imageView).loadImage(imageURL, sizeNone);
		
		return rootView;
	}



}
