/*
 * Builds the command line that starts the sigma binary as an LSP server tied to a given address
 * and context id. toCommandList assembles the arguments in a fixed order, appending optional flags
 * taken from environment settings and the log file path, and toCommandArray converts that list for
 * callers that need an array. Every call rereads the environment settings, so the result reflects
 * their values at that moment.
 */
package com.telnovia.desktop.core.models.lsp;

import com.google.common.collect.Lists;
import com.telnovia.desktop.core.utils.EnvironmentUtils;
import com.telnovia.desktop.core.utils.log.CSLogger;
import com.telnovia.desktop.core.utils.log.Logger;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Lists options used when launching the LSP, constructs list of command segments
 *
 */
public class LSPCommandOptions {
    private static final CSLogger logger = Logger.getLogger(LSPCommandOptions.class.getName());
    private final String contextId;
    private final String sigmaBinaryLocation;
    private final String sigmaLogFileLocation;
    private final String address;

    public LSPCommandOptions(String contextId, String sigmaBinaryLocation, String sigmaLogFileLocation, String address) {
        this.contextId = contextId;
        this.sigmaBinaryLocation = sigmaBinaryLocation;
        this.sigmaLogFileLocation = sigmaLogFileLocation;
        this.address = address;
    }

    public String[] toCommandArray() {
        // An empty array argument lets toArray allocate a String array of exactly the right size.
        return toCommandList().toArray(new String[0]);
    }

    public List<String> toCommandList() {
        // The base arguments always come first in this order; for address "host:1" and context
        // "c1" they are [binary, ide, --start-lsp, --codesight, host:1, --codesight-ctx-id, c1].
        List<String> lspCommand = Lists.newArrayList(sigmaBinaryLocation, "ide", "--start-lsp", "--codesight", address, "--codesight-ctx-id", contextId);

        // Quickfix support: force diagnostics publishing when the developer quickfix option is enabled
        if (EnvironmentUtils.SYNOPSYS_DESKTOP_DEVELOPER_SIGMA_QUICKFIX.isEnabled()) {
            lspCommand.add("--force-publish-diagnostics");
        }

        // The interval comes from the first of two environment settings whose value is all digits;
        // isDigits rejects null, empty, signs and decimals, so "-5" or "1.5" falls through. If the
        // first holds "abc" and the second "500", the result is "500".
        String analysisOnChangeInterval;
        if (StringUtils.isNotEmpty(EnvironmentUtils.SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL.getValue()) && NumberUtils.isDigits(EnvironmentUtils.SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL.getValue())) {
            analysisOnChangeInterval = EnvironmentUtils.SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL.getValue();
        } else if (NumberUtils.isDigits(EnvironmentUtils.SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL.getValue())) {
            analysisOnChangeInterval = EnvironmentUtils.SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL.getValue();
        } else {
            // When neither setting is usable, the second setting's default value is used and a
            // warning names both settings.
            analysisOnChangeInterval = EnvironmentUtils.SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL.getDefaultValue();
            logger.warn("invalid interval value found for SYNOPSYS_DESKTOP_SIGMA_ONCHANGE_INTERVAL and SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL "
                    + "environment variables using default value of " + EnvironmentUtils.SYNOPSYS_CODE_SIGHT_SIGMA_ONCHANGE_INTERVAL.getDefaultValue());
        }

        // The on-change flag and its value are always appended, whichever branch chose the value.
        lspCommand.add("--analysis-on-change");
        lspCommand.add(analysisOnChangeInterval);

        // Added only for a non-empty path; a null or empty location omits both the flag and its
        // value.
        if (StringUtils.isNotEmpty(sigmaLogFileLocation)) {
            lspCommand.add("--lsp-log");
            lspCommand.add(sigmaLogFileLocation);
        }
        return lspCommand;
    }
}
