// Stand-in for the speech SDK's recognition configuration.
package com.velvalia.hcicloudsdk.common.asr;

import com.velvalia.hcicloudsdk.common.BaseConfig;

public class AsrConfig extends BaseConfig {
}
