package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app's own mapper.
 */
class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Adds the app's own mapper, so binding lookups reach the app's two layouts.
     */
    DataBinderMapperImpl() {
        addMapper(new com.lj.fjw.DataBinderMapperImpl());
    }
}
