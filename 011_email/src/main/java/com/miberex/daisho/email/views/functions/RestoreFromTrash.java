/*
 * Passes the inherited UNTRASH constant to the MoveToTrash constructor.
 */
package com.miberex.daisho.email.views.functions;

public class RestoreFromTrash extends MoveToTrash
{
    public RestoreFromTrash()
    {
        super(UNTRASH);
    }
}
