// Stand-in for the data binding runtime (androidx.databinding:databinding-runtime, not served): the
// mapper the build tools would generate for the app, which merges the app's own mapper.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.tortenor.headphones.HeadphonesDataBinderMapper());
    }
}
