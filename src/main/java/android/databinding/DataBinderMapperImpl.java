/*
 * Registers the app package's generated data-binding mapper with the merged mapper.
 */
package android.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.fennolor.art.studio.DataBinderMapperImpl());
  }
}
