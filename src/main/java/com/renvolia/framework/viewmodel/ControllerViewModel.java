package com.renvolia.framework.viewmodel;

/**
 * Controller view model.
 */
public class ControllerViewModel<T extends ControllerViewModel.ViewInterface>
    extends ViewModel<T>
{
    // Inner classes / interfaces
    // ...............................................
    /**
     * View interface
     */
    public interface ViewInterface<Z extends ViewModel> extends ViewModel.ViewInterface<Z>
    {
        /**
         * Function to bind the data.
         *
         * @param viewModel view model.
         */
        void bindData( Z viewModel );
    }

    // Public interface
    // ...............................................
    /**
     * Function to bind the view data.
     */
    public void bindData()
    {
        // Binding is skipped while no view is attached, so calling this before attach or after
        // detach does nothing.
        if( null == view ) return;

        // Any exception thrown by the view while binding is printed and swallowed, so a failing
        // view never reaches the caller.
        try
        {
            view.bindData( this );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    // Protected interface
    // ...............................................
    /**
     * Function to do the clearing down.
     */
    @Override
    protected void doClearDown()
    {

    }
}
