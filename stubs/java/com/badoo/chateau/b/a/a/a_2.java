// Stand-in for Chateau's chat input contract (not served), under the obfuscated names the app uses.
// The app uses only its media action listener a_3: a() picks an image from the gallery, b() takes
// a photo.
package com.badoo.chateau.b.a.a;

public final class a_2 {

    public interface a_3 {
        void a();

        void b();
    }

    private a_2() {
    }
}
