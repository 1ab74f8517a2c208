/*
 * Declares database operations for one machine type, with the DAO's generic type tied to that same
 * machine type so both stay matched.
 */
package com.soltador.common.helper;

import com.soltador.objects.Machine;
import com.soltador.persistence.dao.AbstractMachineDAO;

public interface MachineDBHelperInterface<MACHINE extends Machine, DAO extends AbstractMachineDAO<MACHINE>> {

    public long insert(MACHINE machine);

    public void update(MACHINE machine);

    public void delete(long id);

    public DAO getDAO();

    public void setDAO(DAO dao);

}
