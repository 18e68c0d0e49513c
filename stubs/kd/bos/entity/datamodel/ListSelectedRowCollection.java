// Stand-in for the platform's class kd.bos.entity.datamodel.ListSelectedRowCollection: the rows picked
// in a list.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
