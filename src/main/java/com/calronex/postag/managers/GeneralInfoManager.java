/*
 * Loads the general info data from the server through a fetch client and keeps the latest result
 * in a lazily created single instance. refreshInfo starts the request, and the result or error is
 * passed to one registered listener.
 */
package com.calronex.postag.managers;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.clients.FetchGeneralInfoClient;
import com.calronex.postag.models.GeneralInfo;

/**
 * Helper class to facilitate the loading of the general info data. The class has a singleton instance.
 */
public class GeneralInfoManager extends BaseManager
{
    /**
     * The field is public, so it can also be read or replaced without going through getInstance.
     */
    public static GeneralInfoManager instance;

    /**
     * Holds a default object until the first successful fetch. Each fetch assigns a new object
     * instead of changing this one, so references taken earlier keep the old data.
     */
    public GeneralInfo generalInfo = new GeneralInfo();
    private GeneralInfoListener generalInfoListener;

    private GeneralInfoManager() {}

    public static GeneralInfoManager getInstance()
    {
        if (instance == null)
		{
			instance = new GeneralInfoManager();
		}

        return instance;
    }

    private FetchGeneralInfoClient fetchGeneralInfoClient = new FetchGeneralInfoClient(new BaseClient.ClientListener<GeneralInfo>()
    {
        @Override
        public void didExecuteWithResult(GeneralInfo generalInfo)
        {
            // The qualifier is needed because the callback parameter has the same name as the
            // field. Without it, the assignment would only change the parameter.
            GeneralInfoManager.this.generalInfo = generalInfo;

            if (generalInfoListener != null)
            {
                generalInfoListener.generalInfoLoaded(GeneralInfoManager.this.generalInfo);
            }
        }

        @Override
        public void didFail(String errorMessage)
        {
            if (generalInfoListener != null)
            {
                generalInfoListener.generalInfoLoadedFailure(errorMessage);
            }
        }
    });

    public void refreshInfo()
    {
        // Only starts the request. The data arrives later through the client listener above.
        fetchGeneralInfoClient.fetchInfo();
    }

    public void setGeneralInfoListener(GeneralInfoListener generalInfoListener)
    {
        this.generalInfoListener = generalInfoListener;
    }

    public interface GeneralInfoListener
    {
        void generalInfoLoaded(GeneralInfo generalInfo);

        void generalInfoLoadedFailure(String message);
    }
}
