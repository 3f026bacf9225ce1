/*
 * Derives version, build-type and display values for other components, mostly from fixed literals
 * and string or integer resources. getBuildType is the hub: the is* checks, getFullVersion,
 * getVersionLabel and getBuildTypeLabel all go through it. With the literal it matches, it always
 * resolves to Release, so isDebug, isBeta and isInternal return false. The grid getters read
 * resources through App.getInstance(), so they need App.onCreate to have set the instance first.
 * toString joins those grid values with the version label, the language and the build-type label.
 */
package dk.telmemex.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import dk.telmemex.app.util.DateHelper;

import java.util.Date;
import java.util.Locale;

/**
 * AppInfo encapsulates useful information that can be queried by the different application components.
 */
@SuppressWarnings({"squid:S1192", "squid:S1319"})
public class AppInfo
{
    public enum BuildType
    {
        /**
         * Each constant carries the string resource for its REST base URL, and getBuildTypeLabel
         * returns that string as the label.
         */
        Debug  (R.string.BASEURL_REST_DEV),
        Mock   (R.string.BASEURL_REST_MOCK),
        Beta   (R.string.BASEURL_REST_TEST),
        Release(R.string.BASEURL_REST_PROD);

        @StringRes public final int labelResId;

        BuildType(@StringRes int labelResId)
        {
            this.labelResId = labelResId;
        }
    }

    private final Context context;

    public AppInfo(@NonNull Context context)
    {
        this.context = context;
    }

    public String getVersionName()
    {
        return "1.7.1";
    }

    public int getVersionCode()
    {
        return 101;
    }

    public String getApplicationId()
    {
        return "dk.telmemex.app";
    }

    public BuildType getBuildType()
    {
        // Compares constant names case-insensitively against the literal, so Release is returned
        // on the fourth pass; the exception is reached only if no constant name matches.
        for (BuildType buildType : BuildType.values())
        {
            if (buildType.name().equalsIgnoreCase("release")) return buildType;
        }
        throw new IllegalStateException("Unable to determine BuildType: release");
    }

    public String getBuildTypeLabel()
    {
        return context.getResources().getString(getBuildType().labelResId);
    }

    public String getSupportUrl()
    {
        return context.getResources().getString(R.string.COMMON_SUPPORT_URL);
    }

    public boolean isDebug()
    {
        return getBuildType() == BuildType.Debug;
    }

    public boolean isBeta()
    {
        return getBuildType() == BuildType.Beta;
    }

    public boolean isRelease()
    {
        return getBuildType() == BuildType.Release;
    }

    public boolean isDeveloperBuild()
    {
        return false;
    }

    public boolean isCrashlyticsEnabled()
    {
        return true;
    }

    public Date getBuildDate()
    {
        return new Date(1509545077194L);
    }

    public boolean isInternal()
    {
        return !isRelease() || isDeveloperBuild();
    }

    public String getBuildDateString()
    {
        return DateHelper.formatDateTime(getBuildDate());
    }

    public String getFullVersion()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getVersionName()).append("-").append(getVersionCode());
        // Only Debug, Beta and Mock get a suffix: a Release build yields 1.7.1-101, while a Beta
        // build would yield 1.7.1-101 (beta).
        switch (getBuildType())
        {
            case Debug:
            case Beta:
            case Mock:
                builder.append(" (").append(getBuildType().name().toLowerCase(Locale.getDefault())).append(")");
                break;
            default:
                break;
        }
        if (isDeveloperBuild())
        {
            builder.append(" ").append("DEVELOPER BUILD");
        }
        return builder.toString();
    }

    public String getVersionLabel()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getVersionName());
        // Unlike getFullVersion, the build-type suffix is always appended here, so the current
        // build gives 1.7.1-101 (release).
        builder.append("-").append(getVersionCode())
                .append(" (").append(getBuildType().name().toLowerCase(Locale.getDefault())).append(")");
        if (isDeveloperBuild())
        {
            builder.append(" ").append("DEVELOPER BUILD");
        }
        return builder.toString();
    }

    public String getAppLanguage()
    {
        return context.getString(R.string.APP_LANGUAGE);
    }

    public int getBrowserGridColumns()
    {
        return App.getInstance().getResources().getInteger(R.integer.browser_grid_view_columns);
    }

    public int getBrowserGridRows()
    {
        return App.getInstance().getResources().getInteger(R.integer.browser_grid_view_rows);
    }

    public int getBrowserGridSize()
    {
        // Number of cells on one grid page; for example, 3 columns by 4 rows gives 12.
        return getBrowserGridColumns() * getBrowserGridRows();
    }

    public String toString()
    {
        // Produces, for example, 1.7.1-101 (release); 4×3 followed by the language string and the
        // Release base-URL string used as the label.
        return getVersionLabel() + "; " +
               getBrowserGridRows() + "\u00d7" + getBrowserGridColumns() + " " + getAppLanguage() + " " +
               getBuildTypeLabel();
    }
}
