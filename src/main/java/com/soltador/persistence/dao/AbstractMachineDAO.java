package com.soltador.persistence.dao;

import android.content.Context;
import android.database.Cursor;

import com.soltador.objects.Machine;

/**
 * An abstract implementation of a Data Access Object to machine table
 *
 * @param <M> A machine type
 */
public abstract class AbstractMachineDAO<M extends Machine> extends AbstractDAO<M> {
    private static final String TAG = AbstractMachineDAO.class.getSimpleName();


    /**
     * Constructs the machine table DAO
     *
     * @param context   A context
     * @param authority The authority of the machine details provider
     */
    public AbstractMachineDAO(Context context, String authority) {
        super(context, authority);
    }

    /**
     * Machines can also be deleted by model name as well as by id or object.
     */
    public abstract boolean delete(String modelName);

    /**
     * Looks a machine up by model name instead of by id.
     */
    public abstract Cursor one(String[] projection, String modelName);
}
