/*
 * Reads and deletes machine rows through a content resolver, addressing a machine either by its
 * numeric row id or by its UUID string appended to the machines URI. List queries return rows
 * oldest first by created_at. The authority is the shared prefix plus ".machines". Machine rows
 * are looked up by these two keys, and delete is offered for the id, the UUID and the machine
 * object.
 */
package com.soltador.spacershaft.persistence.dao;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.soltador.persistence.dao.AbstractMachineDAO;
import com.soltador.spacershaft.objects.SpacerMachine;
import com.soltador.spacershaft.persistence.ProviderGeneral;
import com.soltador.spacershaft.persistence.providers.machines.MachinesProvider;

public class SpacerMachineDAO extends AbstractMachineDAO<SpacerMachine> {

	public SpacerMachineDAO(Context context) {
		super(context, ProviderGeneral.PROVIDER + ".machines");
	}

	@Override
	public boolean delete(String machineUuid) {
		// The UUID becomes a path segment after the machines URI, so the provider has to tell it
		// apart from a numeric id.
		return getResolver().delete(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), null, null) > 0;
	}

	@Override
	public Cursor one(String[] projection, long machineId) {
		return getResolver().query(ContentUris.withAppendedId(MachinesProvider.MACHINES_URI, machineId), projection, null, null, null);
	}

	@Override
	public Cursor one(String[] projection, String machineUuid) {
		// Same lookup as by id, but with the UUID string as the last path segment.
		return getResolver().query(Uri.withAppendedPath(MachinesProvider.MACHINES_URI, machineUuid), projection, null, null, null);
	}

	@Override
	public Cursor some(String[] projection, String selection, String[] selectionArgs) {
		// Oldest machines come first.
		return getResolver().query(MachinesProvider.MACHINES_URI, projection, selection, selectionArgs, "created_at ASC");
	}
	
	@Override
	public Cursor all(String[] projection) {
		return getResolver().query(MachinesProvider.MACHINES_URI, projection, null, null, "created_at ASC");
	}

	@Override
	public long insert(SpacerMachine machine) {
		throw new RuntimeException("Implement this!");
	}
	@Override
	public int update(SpacerMachine machine) {
		throw new RuntimeException("Implement this!");
	}
	@Override
	public boolean delete(long machineId) {
		return getResolver().delete(ContentUris.withAppendedId(MachinesProvider.MACHINES_URI, machineId), null, null) > 0;
	}

	@Override
	public boolean delete(SpacerMachine machine) {
		// Deletes by the object's id, not its UUID. The result is true only if the provider
		// reports at least one row removed.
		return getResolver().delete(ContentUris.withAppendedId(MachinesProvider.MACHINES_URI, machine.getId()), null, null) > 0;
	}

}
