// Stand-in for Chateau's chat input contract (not served).
// The app uses only its media action listener: pickImageFromGallery() picks an image from the
// gallery, takePhoto() takes a photo.
package com.badoo.chateau.ui.chat.input;

public final class ChatInputContract {

    public interface MediaActionListener {
        void pickImageFromGallery();

        void takePhoto();
    }

    private ChatInputContract() {
    }
}
