/*
 * Image gallery that is shown as a fragment transaction. show stores the URLs, start index and
 * carousel flag in the arguments, replaces the container with fades and pushes a back-stack entry
 * under a fixed tag; dismiss pops back through that entry. onCreate reads the arguments, and in
 * carousel mode it shifts the index into a very large range of virtual pages. The pager adapter
 * maps each page to a GalleryImageFragment by taking the position modulo the image count.
 */
package dk.telmemex.app.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.logging.Logger;

public class SimpleGalleryFragment extends BaseFragment {

    private static final String TAG_STRING = "SimpleGalleryImageFragment";

    private static final String KEY_ARG_IMAGE_URLS = TAG_STRING + ".argImageUrls";
    private static final String KEY_ARG_CAROUSEL = TAG_STRING + ".argCarousel";
    private static final String KEY_ARG_IMAGE_INDEX = TAG_STRING + ".argImageIndex";

    /**
     * These are static, so all instances share them. carouselMax always gets the same value, while
     * carouselStart depends on the image count and is rewritten by each carousel onCreate.
     */
    private static int carouselMax;
    private static int carouselStart;

    private String[] imageUrls;
    private int currentIndex;
    private boolean carousel;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    private static SimpleGalleryFragment newInstance(int startIndex, boolean carousel, String... imageUrls) {
        SimpleGalleryFragment fragment = new SimpleGalleryFragment();
        ExtrasHelper.putSerializable(fragment, KEY_ARG_IMAGE_URLS, imageUrls);
        ExtrasHelper.putInt(fragment, KEY_ARG_IMAGE_INDEX, startIndex);
        // One image or none never turns on the carousel, whatever the caller asked. This also
        // keeps the modulo in onCreate away from a zero length.
        ExtrasHelper.putBoolean(fragment, KEY_ARG_CAROUSEL, (imageUrls.length <= 1 ? false : carousel));
        return fragment;
    }

    public static void show(FragmentManager fragmentManager, int containerId, int startIndex, boolean carousel, String... imageUrls) {
        SimpleGalleryFragment fragment = SimpleGalleryFragment.newInstance(startIndex, carousel, imageUrls);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(containerId, fragment);
        // The tag lets dismiss pop this entry and everything above it in one call.
        transaction.addToBackStack(TAG_STRING);
        transaction.commit();
    }

    public static void dismiss(FragmentManager fragmentManager) {
        fragmentManager.popBackStack(TAG_STRING, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrls = ExtrasHelper.getSerializable(this, KEY_ARG_IMAGE_URLS);
        currentIndex = ExtrasHelper.getInt(this, KEY_ARG_IMAGE_INDEX, 0);
        carousel = ExtrasHelper.getBoolean(this, KEY_ARG_CAROUSEL, false);
        if (carousel) {
            // Large page count so the carousel appears endless, starting at a multiple of the image count
            carouselMax = (Integer.MAX_VALUE / 2);
            carouselStart = carouselMax / 2;
            // With Integer.MAX_VALUE being 2147483647, carouselMax is 1073741823 and carouselStart
            // begins at 536870911. With 3 images the loop steps it down once, to 536870910.
            while ((carouselStart % imageUrls.length) != 0) {
                carouselStart--;
            }
        }
        if (carousel) {
            // Shifts the start index into the virtual range. For example, start index 1 with 3
            // images opens page 536870911, and 536870911 mod 3 is 1, so that page shows image 1.
            currentIndex += carouselStart;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_gallery_image_fragment, container, false);
        viewPager = rootView.findViewById(R.id.simple_gallery_image_fragment_pager);
        // The child fragment manager makes the page fragments belong to this gallery fragment.
        pagerAdapter = new ImagePagerAdapter(getChildFragmentManager(), imageUrls);
        viewPager.setAdapter(pagerAdapter);
        // Set after setAdapter so that the index is checked against this adapter's count.
        viewPager.setCurrentItem(currentIndex);
        return rootView;
    }

    private class ImagePagerAdapter extends FragmentPagerAdapter {
        private final String[] urls;

        public ImagePagerAdapter(FragmentManager fragmentManager, String[] urls) {
            super(fragmentManager);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // Carousel mode reports the huge virtual count, so swiping in either direction goes on
            // for a very long time.
            return carousel ? carouselMax : urls.length;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug(TAG_STRING, "getItem: " + position);
            // The position modulo the URL count maps any virtual page back to a real URL.
            // FragmentPagerAdapter calls this only for pages whose fragment it has not already
            // created.
            return GalleryImageFragment.newInstance(urls[position % urls.length]);
        }
    }

}
