/*
 * Holds the single ConnectionColorMenu, created when this class is first initialized.
 */
package app.eldanex.gui;

/**
 * Singleton
 **/
class InstanceHolder
{
    private InstanceHolder()
    {
    }

    static final ConnectionColorMenu INSTANCE = new ConnectionColorMenu();
}
