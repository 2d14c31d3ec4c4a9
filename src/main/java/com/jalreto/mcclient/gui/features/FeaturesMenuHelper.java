/*
 * Builds one static feature tree from FeatureManager.features: the roots are the features flagged
 * as menu items, and their sub features are attached one level at a time. Each instance keeps its
 * own current level in visibleFeatures, filtered by checkFeatureCanBeInMenu2 according to the
 * navigator type, the shared call counts and whether each feature is active. The root list, the
 * saved menu path, the cached root names and the call counts are static, so all instances share
 * them. Building an instance while FeatureManager.showDialogs is set drops and rebuilds the tree.
 * The index accessors need visibleFeatures filled first by getFeatureNames, refreshFeatures or
 * restoreMenuPath; while it is null they throw NullPointerException.
 */
package com.jalreto.mcclient.gui.features;

import com.jalreto.mcclient.sip.NetworkState;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.Feature;
import com.jalreto.util.FeatureManager;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Builds the feature menu tree and gives access to the features of the current menu level.
 */
public final class FeaturesMenuHelper
{
    /**
     * Constructor.
     * @param navigatorType NavigatorType.
     * @param previous whether to restore the previous menu path
     */
    public FeaturesMenuHelper(final NavigatorType navigatorType,
            final boolean previous)
    {
        super();
        this.navigatorType = navigatorType;
        // The flag is cleared as soon as it is read, so only the first instance built after the
        // flag is set resets the shared tree; later instances reuse that tree.
        if (FeatureManager.showDialogs)
        {
            FeatureManager.showDialogs = false;
            resetTree();
        }
        // The tree is built at most once per reset. If buildFeatureTree throws before it assigns
        // sRootFeatures, the field stays null and the next constructor tries again.
        if (sRootFeatures == null)
        {
            try
            {
                buildFeatureTree();
            }
            catch (Exception e)
            {
                StringUtils.logException(TAG, e);
            }
            // Any cached root names came from the previous tree, so they are cleared and
            // getFeatureNames filters the new roots again.
            sCachedNames = null;
        }
        // Only the main screen restores a path. getFeatureNames runs first because restoreMenuPath
        // walks down from the root level that it loads into visibleFeatures.
        if (previous
                && navigatorType == NavigatorType.MAIN_SCREEN_NAVIGATOR)
        {
            getFeatureNames();
            restoreMenuPath();
        }
    }

    /**
     * Checks whether the feature is an action or sub feature that is neither locked nor hidden.
     * @param feature feature
     */
    private static boolean isSelectable(final Feature feature)
    {
        return (feature.isActionFeature() || feature.isSubFeature())
         && !feature.isLocked() && !feature.isHidden();
    }

    /**
     * Checks if the feature can belong to the menu depending on feature state.
     * @param feature feature
     */
    private boolean checkFeatureCanBeInMenu2(final Feature feature)
    {
        final String logTag = "checkFeatureCanBeInMenu()";
        boolean result = false;

        StringUtils.log(TAG,
                logTag + ": feature.getDisplayName() = "
                        + feature.getDisplayName(), LogLevel.DEBUG);

        // The main screen leaves out in-call features. Every other navigator type needs SIP to be
        // enabled or a 3G network, an in-call feature, and a feature code that
        // FeatureManager.isInRange accepts for the current active and parked call counts.
        if (navigatorType == NavigatorType.MAIN_SCREEN_NAVIGATOR)
        {
            if (FeatureManager.isInCall(feature.getCode()))
            {
                StringUtils.log(TAG, logTag
                        + ": MAIN_SCREEN_NAVIGATOR + incallFeature"
                        + " => return false", LogLevel.DEBUG);
                return result;
            }
        }
        else
        {
            if (!StringUtils.isSipEnabled()  && 
            		!NetworkState.isThreeG(NetworkState.getNetworkType(), NetworkState.getNetworkSubtype()))
            {
                return result;
            }
            if (!FeatureManager.isInCall(feature.getCode()))
            {
                StringUtils.log(TAG, logTag + ": no incallFeature"
                        + " => return false", LogLevel.DEBUG);
                return result;
            }
            if (!FeatureManager.isInRange(feature.getCode(), sActiveCallsNum,
                    sParkedCallsNum))
            {
                StringUtils.log(TAG, logTag
                        + ": no incallFeature" + "(mActiveCallsNum="
                         + sActiveCallsNum + ", mParkedCallsNum="
                         + sParkedCallsNum + " => return false",
                        LogLevel.DEBUG);
                return result;
            }
        }
        // A feature reaching this point is shown only if it is active. An inactive one is logged
        // and the method returns false.
        if (!feature.isActive())
        {
            StringUtils.log(TAG, logTag
                    + ": not Activated => return false",
                    LogLevel.DEBUG);
        }
        else
        {
            StringUtils.log(TAG, logTag + ": return true",
                    LogLevel.DEBUG);
            result = true;
        }
        return result;

    }

    /**
     * To set sActiveCallsNum, sParkedCallsNum.
     * @param activeCallsNum activeCallsNum
     * @param parkedCallsNum parkedCallsNum
     */
    public static void setCallCounts(final int activeCallsNum,
            final int parkedCallsNum)
    {
        // The counts are static, so every instance sees them. They affect only the next filtering
        // pass; a level that is already in visibleFeatures is not filtered again.
        sActiveCallsNum = activeCallsNum;
        sParkedCallsNum = parkedCallsNum;
    }

    /**
     * Returns the position of the feature with the given id in the current level.
     * @param id id
     * @return int
     */
    private int indexOfFeature(final long id)
    {
        // Returns -1 when the feature is not on the current level, because List.indexOf gives -1
        // for a missing element.
        return visibleFeatures.indexOf(FeatureManager.getFeature(id));
    }

    /**
     * @return the number of active calls.
     */
    public static int getActiveCallsNum()
    {
        return sActiveCallsNum;
    }

    /**
     * @return the number of parked calls.
     */
    public static int getParkedCallsNum()
    {
        return sParkedCallsNum;
    }
    
    /**
    * Reset the whole tree.
    */
   private static void resetTree()
   {
       // Clearing sRootFeatures makes the constructor call buildFeatureTree again. Clearing the
       // saved path and the cached names drops indexes and names that belonged to the old tree.
       sRootFeatures = null;
       sSavedIds = null;
       sCachedNames = null;
   }

   /**
    * This restores the menu path to the previous select item.
    */
   private void restoreMenuPath()
   {
       // With no saved path, the instance replays its own menuPath.
       if (sSavedIds == null)
       {
           sSavedIds = menuPath;
       }
       // menuPath gets a new list, so the saved path, which may be the old menuPath list, is not
       // changed while the loop reads it.
       menuPath = new ArrayList<Integer>(4);
       for (Integer id : sSavedIds)
       {
           // Each saved index must exist in the level it is applied to. Otherwise the saved path
           // is dropped and the exception reaches the constructor, which does not catch it.
           if (visibleFeatures.size() <= id)
           {
               sSavedIds = null;
               throw new IllegalArgumentException(
                       WRONG_ID_MESSAGE);
           }
           final Feature feature = visibleFeatures
                   .get(id);
           // currentFeature is set even when the feature has no sub features. The walk then stops,
           // and visibleFeatures keeps the level that contains that feature.
           currentFeature = feature;
           if (feature != null && feature.getSubFeatures() != null
                   && feature.getSubFeatures().size() > 0)
           {
               visibleFeatures = new ArrayList<Feature>(
                       feature.getSubFeatures().size());
               List<String> names = new ArrayList<String>(
                       feature.getSubFeatures().size());
               Iterator<Feature> iter2 = feature.getSubFeatures()
                       .iterator();
               while (iter2.hasNext())
               {
                   final Feature f3 = iter2.next();
                   // Sub features pass the same filter as the roots, so each saved index refers to
                   // the filtered level. For a saved path [2, 0], the third visible root is
                   // entered, then its first visible sub feature.
                   if (checkFeatureCanBeInMenu2(f3))
                   {
                       names.add(f3.getDisplayName());
                       visibleFeatures.add(f3);
                   }
               }
               menuPath.add(id);
           }
           else
           {
               break;
           }
       }
       // A saved path is replayed once only.
       sSavedIds = null;
   }

    /**
     * @return the number of features in the current level.
     */
    public final int getFeatureCount()
    {
        // Gives 0 until a level has been loaded.
        return (visibleFeatures == null ? 0 : visibleFeatures.size());
    }

    /**
     * @return the display name of the current feature.
     */
    private String getCurrentFeatureName()
    {
        return currentFeature.getDisplayName();
    }

    /**
     * Collects the root features and attaches their sub features level by level.
     */
    private static void buildFeatureTree()
    {
        // Every feature in FeatureManager.features flagged as a menu item becomes a root, in the
        // order of that vector. A null vector gives an empty root list, and the loop below ends at
        // once.
        Vector<Feature> f2 = FeatureManager.features;
        if (f2 != null)
        {
            sRootFeatures = new ArrayList<Feature>(f2
                    .size());
            for (Feature f : f2)
            {
                if (f.isMenuItem())
                {
                    sRootFeatures.add(f);
                }
            }
        }
        else
        {
           sRootFeatures = new ArrayList<Feature>();
        }
        // Breadth-first pass: each round asks Feature.findSubFeatures for the children of every
        // feature in the current level, adds them to that parent's sub list, and makes them the
        // next level. The loop ends when a round finds no children.
        List<Feature> lst = sRootFeatures, lst2;
        while (!lst.isEmpty())
        {
            lst2 = new ArrayList<Feature>(sRootFeatures
                    .size());
            for (Feature f : lst)
            {
                Vector<Feature> v2 = Feature.findSubFeatures(
                        f, f2);
                for (Feature f3 : v2)
                {
                    lst2.add(f3);
                    f.getSubFeatures().add(f3);
                }
            }
            lst = lst2;
        }
    }

    /**
     * Returns featureList.get(id).getType().
     * @param id id
     * @return int
     */
    private int getFeatureIdAt(final int id)
    {
        // Returns the feature's type value, not its id. Like most accessors here, it checks only
        // the upper bound, so a negative index fails inside the list instead.
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).getType();
    }

    /**
     * The same as featurelist.get(id).isHidden().
     * @param id id
     * @return boolean
     */
    private boolean isHiddenAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isHidden();
    }

    /**
     * Returns featureList.get(id).getDtmfSequence().
     * @param id id
     * @return String
     */
    private String getFeatureNumberAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).getDtmfSequence();
    }
    
    /**
     * Returns featureList.get(id), throws if id is not below the count of featureList.
     * @param id id
     * @return Feature
     */
    public final Feature getFeatureAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id);
    }

    /**
     * Saves the current menu path unless one is already saved.
     */
    public final void resetMenuPath()
    {
        // Keeps an existing saved path, for example one set by enterSubMenu. The saved list is
        // this instance's menuPath object, not a copy.
        if (sSavedIds == null)
        {
            sSavedIds = menuPath;
        }
    }

    /**
     * Returns featurleist.get(id).getDisplayName().
     * @param id id
     * @return String
     */
    public final String getFeatureNameAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).getDisplayName();
    }

    /**
     * Returns the display names of the features in the current level,
     * rebuilding the root level when needed.
     * @return List<String>
     */
    public final List<String> getFeatureNames()
    {
        List<String> result = null;

        // With no current feature and more than one feature already loaded, the names are read
        // from that level without filtering again. Otherwise, for example with a single feature or
        // after restoreMenuPath set currentFeature, the root level is rebuilt.
        if (currentFeature == null && visibleFeatures != null && visibleFeatures.size() > 1)
        {
            List<String> names = new ArrayList<String>(visibleFeatures.size());
            for (Feature feature : visibleFeatures)
            {
                names.add(feature.getDisplayName());
            }
            result = names;
        }
        else
        {
            currentFeature = null;
            // With the menu tree enabled, the filtered root names are cached statically. Later
            // calls map each cached name back to a feature through FeatureManager.findFeature and
            // do not filter again, so changes in call counts show only after the cache is cleared.
            if (StringUtils.isMenuTreeEnabled())
            {
                if (sCachedNames == null)
                {
                    visibleFeatures = new ArrayList<Feature>(sRootFeatures.size());
                    ArrayList<String> names = new ArrayList<String>(sRootFeatures.size());
                    for (Feature feature : sRootFeatures)
                    {
                        if (checkFeatureCanBeInMenu2(feature))
                        {
                            FileLogger.logDebug(TAG, "add rootFeature: " + feature.getDisplayName());
                            visibleFeatures.add(feature);
                            names.add(feature.getDisplayName());
                        }
                    }
                    sCachedNames = names;
                    // featuresEnabled is set to true exactly when no root feature passed the
                    // filter.
                    FeatureManager.featuresEnabled = names.isEmpty();
                    result = names;
                }
                else
                {
                    visibleFeatures = new ArrayList<Feature>(
                            sCachedNames.size());
                    for (String name : sCachedNames)
                    {
                        visibleFeatures.add(
                                FeatureManager.findFeature(name));
                    }
                    result = sCachedNames;
                }
            }
            else
            {
                // Without the menu tree, the roots are filtered on every call and nothing is
                // cached.
                visibleFeatures = new ArrayList<Feature>(sRootFeatures.size());
                List<String> names = new ArrayList<String>(sRootFeatures.size());
                for (Feature feature : sRootFeatures)
                {
                    if (checkFeatureCanBeInMenu2(feature))
                    {
                        visibleFeatures.add(feature);
                        names.add(feature.getDisplayName());
                    }
                }
                result = names;
            }
        }
        return result;
    }

    /**
     * Returns featureList.get(id).getId().
     * @param id id
     * @return long
     */
    public final long getFeatureCodeAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).getId();
    }
    
    /**
     * The method reloads names of features depending on feature state.
     * @return ArrayList<Feature>
     */
    public final synchronized ArrayList<Feature> refreshFeatures()
    {
        // Unlike getFeatureNames, this always filters the roots again and leaves sCachedNames
        // alone. It returns the instance's own list, not a copy.
        visibleFeatures = new ArrayList<Feature>(sRootFeatures.size());
        currentFeature = null;
        for (Feature feature : sRootFeatures)
        {
            if (checkFeatureCanBeInMenu2(feature))
            {
                visibleFeatures.add(feature);
            }
        }
        return visibleFeatures;
    }

    public final boolean isLockedAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isLocked();
    }

    public final boolean isRootFeatureAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isRootFeature();
    }

    public final boolean isEnabledAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isEnabled();
    }

    public final boolean isVisibleAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isVisible();
    }

    public final boolean isCallRelatedAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isCallRelated();
    }

    public final boolean hasChildFeatures(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        // Counts every attached sub feature, including ones the menu filter would hide.
        return !visibleFeatures.get(id).getSubFeatures().isEmpty();
    }

    public final boolean isMenuItemAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isMenuItem();
    }

    /**
     * If the feature has sub features, saves the menu path extended by id.
     * @param id id
     * @return true if the feature has sub features
     */
    public final boolean enterSubMenu(final int id)
    {
        // Leaves visibleFeatures and menuPath unchanged. It only records the extended path for the
        // next instance built with previous set. For example, menuPath [1] and id 3 give a saved
        // path [1, 3].
        boolean result = true;
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        if (visibleFeatures.get(id).getSubFeatures().isEmpty())
        {
            result = false;
        }
        else
        {
            sSavedIds = new ArrayList<Integer>(menuPath.size() + 1);
            for (int feature : menuPath)
            {
                sSavedIds.add(feature);
            }
            sSavedIds.add(id);
        }
        return result;
    }

    /**
     * Returns featureList.get(id).getDisplayName() without checking id.
     * @param id id
     * @return String
     */
    public final String getDisplayNameAt(final int id)
    {
        // With no bounds check, a bad index gives the list's IndexOutOfBoundsException instead of
        // IllegalArgumentException.
        return visibleFeatures.get(id).getDisplayName();
    }

    public final boolean isInCallFeatureAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        // True for an action or sub feature that is neither locked nor hidden.
        return isSelectable(visibleFeatures.get(id));
    }

    public final boolean isSubFeatureAt(final int id)
    {
        if (visibleFeatures.size() <= id)
        {
            throw new IllegalArgumentException(WRONG_ID_MESSAGE);
        }
        return visibleFeatures.get(id).isSubFeature();
    }
    /**
     * Shared by every bounds check and by restoreMenuPath when a saved index does not fit its
     * level.
     */
    private static final String WRONG_ID_MESSAGE = 
    		"Wrong id: this instance of FeaturesMenuHelper didn't add a item with this id";
   
    private static final String TAG = "FeaturesMenuHelper";

    /**
     * Constant for debug.
     */
    private static final boolean DEBUG = false;

    /**
     * Feature tree.
     */
    private static List<Feature> sRootFeatures;

    /**
     * Saved menu path.
     */
    private static ArrayList<Integer> sSavedIds;

    /**
     * Cached names.
     */
    private static ArrayList<String> sCachedNames;

    /**
     * Active calls number.
     */
    private static int sActiveCallsNum;

    /**
     * Parked calls number.
     */
    private static int sParkedCallsNum;

    /**
     * Current feature.
     */
    private Feature currentFeature;

    /**
     * Menu path to a current item.
     */
    private ArrayList<Integer> menuPath = new ArrayList<Integer>(4);

    /**
     * Features of the current level.
     */
    private ArrayList<Feature> visibleFeatures;
    /**
     * Type of the navigator (from the in call screen or from the main screen).
     */
    private final NavigatorType navigatorType;

}
