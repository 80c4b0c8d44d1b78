package com.calronex.postag.managers;

/**
 * Base class for all managers
 */
public class BaseManager
{

    public BaseManager()
    {

    }

}
