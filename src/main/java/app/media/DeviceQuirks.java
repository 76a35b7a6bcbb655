/*
 * Answers device-capability questions from build properties alone: it rejects two model strings,
 * flags certain model and SDK combinations as needing a legacy fix, and treats API 16 and later as
 * supported.
 */
package app.media;

import android.os.Build;

import com.lordevan.hyperlapse.BaseApplication;

public final class DeviceQuirks implements DeviceCapabilities
{
    private BaseApplication application;

    public DeviceQuirks ( BaseApplication base )
    {
        this.application = base;
    }

    @Override
    public final boolean isModelAllowed ()
    {
        return !Build.MODEL.contains( "SHV-E300" ) && !Build.MODEL.contains ( "SHW-M380" );
    }

    @Override
    public final boolean needsLegacyFix ()
    {
        // Because && binds tighter than ||, the SDK < 19 test covers only the three model/device
        // matches; the second case needs exactly API 19 plus the C6903 model.
        if ( Build.VERSION.SDK_INT < 19 && ( Build.MODEL.contains ( "LG-F300" ) || Build.MODEL.contains ( "LG-F320" ) || ( Build.DEVICE.equals( "g2" ) && Build.MANUFACTURER.equals( "LGE" ) ) ) || ( Build.VERSION.SDK_INT == 19 && Build.MODEL.contains ( "C6903" ) ) )
        {
            return true;
        }
        return false;
    }

    @Override
    public final boolean isSdkSupported ()
    {
        if ( Build.VERSION.SDK_INT >= 16 )
        {
            return true;
        }
        else if ( Build.MODEL.contains ( "SHW-M250" ) || Build.BOARD.contains( "smdk4210" ) )
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
