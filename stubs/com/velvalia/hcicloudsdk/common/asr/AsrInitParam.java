// Stand-in for the speech SDK's recognizer init configuration.
package com.velvalia.hcicloudsdk.common.asr;

import com.velvalia.hcicloudsdk.common.BaseConfig;

public class AsrInitParam extends BaseConfig {
}
