package com.renvolia.framework.viewmodel;

/**
 * A view model holds its view while attached; detaching clears it down.
 */
public abstract class ViewModel<T extends ViewModel.ViewInterface>
{
    /**
     * View interface
     */
    public interface ViewInterface<Z extends ViewModel>
    {
    }

    protected T view;

    public void attach( T view )
    {
        this.view = view;
    }

    public void detach()
    {
        view = null;
        doClearDown();
    }

    /**
     * Function to do the clearing down.
     */
    protected abstract void doClearDown();
}
