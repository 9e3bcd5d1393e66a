package base.study.common.net.convert;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/** Turns a response body into the caller's type; set on an ApiClient builder, it converts every response. */
public interface ResponseConverter<T> extends Converter<ResponseBody, T> {
}
