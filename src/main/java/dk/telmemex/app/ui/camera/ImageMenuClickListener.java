/*
 * Listener for the image tab of the bottom menu. A single stateless instance serves every screen,
 * because it keeps no fields and onClick has no body.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class ImageMenuClickListener implements View.OnClickListener {

    private static final ImageMenuClickListener INSTANCE = new ImageMenuClickListener();


    private ImageMenuClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
    }

}
