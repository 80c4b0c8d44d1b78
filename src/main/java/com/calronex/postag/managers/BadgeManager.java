/*
 * Keeps a lazily created single instance that asks a badge client for the badge count and caches
 * that count in numBadges. Results come back asynchronously through the client's callback and are
 * passed on to one registered listener.
 */
package com.calronex.postag.managers;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.clients.BadgeClient;
import com.calronex.postag.models.Badge;

/**
 * Helper class to facilitate the loading of the "badge" information. Has a singleton instance.
 */
public class BadgeManager extends BaseManager
{
    private static BadgeManager instance;
    /**
     * Stays 0 until the first successful fetch, and keeps its last value when a fetch fails.
     */
    public int numBadges = 0;

    /**
     * Only one listener is held, so setting a new one replaces the previous one. With none set,
     * results are stored but nobody is told.
     */
    private BadgeListener badgeListener;

    private BadgeManager() {}

    public static BadgeManager getInstance()
    {
        if (instance == null)
        {
            instance = new BadgeManager();
        }

        return instance;
    }

    public void fetchBadgeData()
    {
        // Only starts the request. The count arrives later through the client listener below.
        badgeClient.fetchBadge();
    }

    /**
     * Client used for grabbing the badge data
     */
    private BadgeClient badgeClient = new BadgeClient(new BaseClient.ClientListener<Badge>()
    {
        @Override
        public void didExecuteWithResult(Badge badge)
        {
            numBadges = badge.numBadges;

            if (badgeListener != null)
            {
                badgeListener.onBadgeLoaded(numBadges);
            }
        }

        @Override
        public void didFail(String errorMessage)
        {
            if (badgeListener != null)
            {
                badgeListener.onBadgeLoadedFailure(errorMessage);
            }
        }
    });

    public void setBadgeListener(BadgeListener badgeListener)
    {
        this.badgeListener = badgeListener;
    }

    public interface BadgeListener
    {
        void onBadgeLoaded(int numBadges);

        void onBadgeLoadedFailure(String message);
    }

}
