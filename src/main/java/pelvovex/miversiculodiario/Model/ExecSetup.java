/*
 * Holds one flag for whether ads are shown, set at construction and changeable afterwards.
 */
package pelvovex.miversiculodiario.Model;

public class ExecSetup
{
    private boolean ShowAd;

    public boolean isShowAd()
    {
        return ShowAd;
    }

    public void setShowAd(boolean showAd)
    {
        ShowAd = showAd;
    }

    public ExecSetup(boolean showAd)
    {
        ShowAd = showAd;
    }
}
