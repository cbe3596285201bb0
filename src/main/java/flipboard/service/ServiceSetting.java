/*
 * Model for one service setting: an enabled flag and a target response. Two settings are equal
 * when their flags match and TextUtil.equal accepts their targets; the hash mixes the base model's
 * hash with the target.
 */
package flipboard.service;

import flipboard.json.ApiResponse;
import flipboard.model.BaseModel;
import flipboard.util.TextUtil;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ServiceSetting extends BaseModel {
    public boolean enabled;
    public ApiResponse target;
    /**
     * transient keeps this flag out of Java serialization.
     */
    transient boolean dirty;

    @Override
    public final boolean equals(Object other) {
        boolean equal = false;
        if (other instanceof ServiceSetting) {
            ServiceSetting setting = (ServiceSetting) other;
            if (setting.enabled == this.enabled && TextUtil.equal(setting.target, this.target)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.target).toHashCode();
    }
}
