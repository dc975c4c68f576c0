/*
 * Sends data binding lookups to the app package's mapper: the constructor adds it to the merged
 * mapper that DataBindingUtil queries.
 */
package android.databinding;

/**
 * Written by hand in place of the one the data binding compiler generates. DataBindingUtil creates
 * it by this name and asks the app's mapper for every binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new my.com.zalvabex.qrpayment_collect.DataBinderMapperImpl());
  }
}
