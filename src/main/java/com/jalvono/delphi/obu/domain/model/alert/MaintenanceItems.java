/*
 * Wraps a list of MaintenanceItem entries under the field name maintenanceItems.
 */
package com.jalvono.delphi.obu.domain.model.alert;

import java.util.List;

public class MaintenanceItems {

    public List<MaintenanceItem> maintenanceItems;
    
}
