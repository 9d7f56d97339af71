package uk.co.ribot.easyadapter.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for EasyAdapter's LayoutId (uk.co.ribot:easyadapter): the layout an ItemViewHolder inflates.
 * The served EasyAdapter is built on the old support RecyclerView, so it is rewritten here on androidx.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutId {
    int value();
}
