package dk.telmemex.app.tpa;

import android.content.Context;

import dk.telmemex.app.App;
import dk.telmemex.app.R;

import io.tpa.tpalib.logging.b_2;
import io.tpa.tpalib.logging.f;
import io.tpa.tpalib.d_2;

public class TpaInitializer {
    public static void initialize(Context context) {
        // Debug builds choose BOTH and pass true to the following setting. Release builds choose
        // REMOTE and false.
        io.tpa.tpalib.b_2.a(context, new d_2.a_2("YOUR_TPA_PROJECT_UUID", context.getString(R.string.TPA_SERVER_URL)).a(App.getAppInfo().isDebug() ? f.c.BOTH : f.c.REMOTE).a(App.getAppInfo().isDebug()).a(b_2.SILENT).b(false).a());
    }
}
