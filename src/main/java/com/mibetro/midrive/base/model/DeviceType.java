package com.mibetro.midrive.base.model;

/**
 * A device kind: type plus module. Plugins list the kinds they support, and lookups compare them
 * with equals, so both fields take part in equality.
 */
public class DeviceType {

    private Integer type;
    private Integer module;

    public DeviceType() {
    }

    public DeviceType(Integer type, Integer module) {
        this.type = type;
        this.module = module;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getModule() {
        return module;
    }

    public void setModule(Integer module) {
        this.module = module;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceType)) return false;
        DeviceType other = (DeviceType) o;
        return (type == null ? other.type == null : type.equals(other.type))
                && (module == null ? other.module == null : module.equals(other.module));
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        return 31 * result + (module != null ? module.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DeviceType{type=" + type + ", module=" + module + "}";
    }
}
