/*
 * No additions to KGHintView; its own class only makes it findable by type.
 */
package com.lorlabex.privacy.impl.view;

import com.lorlabex.common.view.KGHintView;

public class KGLocalPrivacyPopView extends KGHintView {
}
