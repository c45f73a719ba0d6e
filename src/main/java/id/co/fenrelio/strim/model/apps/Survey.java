/*
 * Describes one survey: id, name, table name, version, type and SLA type. id, name, tableName and
 * version are fixed at construction, while type and sla_type also have setters.
 */
package id.co.fenrelio.strim.model.apps;

public class Survey {
    private long id;
    private String name;
    private String tableName;
    private int version;
    private String type;
    private String sla_type;

    public String getSla_type() {
        return sla_type;
    }

    public void setSla_type(String sla_type) {
        this.sla_type = sla_type;
    }


    /**
     * Leaves sla_type null.
     */
    public Survey(long id, String name, String tableName, int version, String type) {
        this.id = id;
        this.name = name;
        this.tableName = tableName;
        this.version = version;
        this.type = type;
    }

    /**
     * id is a boxed Long unboxed into the long field, so a null id throws NullPointerException.
     */
    public Survey(Long id, String name, String tableName, int version, String type,String slaType) {
        this.id = id;
        this.name = name;
        this.tableName = tableName;
        this.version = version;
        this.type = type;
        this.sla_type=slaType;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTableName() {
        return tableName;
    }

    public int getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
