/*
 * Renders the subscription profiles screen and its add/edit dialog with Jetpack Compose. The
 * screen lists profiles as a single-choice group, shows an action card for the profile flagged
 * selected, and offers three fixed ways to add a profile. Every user intent leaves through a
 * callback parameter, so these composables hold only short-lived UI state such as the delete
 * confirmation and the dialog's form fields. The dialog keeps its fields in saveable state keyed
 * by the profile id and validates the interval through ProfileUpdatePolicy.parseHours. It derives
 * a next-update hint from ProfileUpdatePolicy.computeExpiry, while plan usage, expiry and rule-set
 * status are formatted through DisplayFormats.
 */
package app.subscribe

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.core.R
import app.subscription.ProfileUpdatePolicy
import app.subscription.SubscriptionUserInfo
import app.util.DisplayFormats
import ui.components.ActionRow
import ui.components.GlassCard
import ui.components.SectionHeader
import ui.theme.getMeowColors

@Composable
fun SubscriptionsScreen(
  state: SubscribeUiState,
  contentPadding: PaddingValues,
  onSelect: (Long) -> Unit,
  onEdit: (ProfileUi) -> Unit,
  onEditYaml: (Long) -> Unit,
  onDuplicate: (Long, String) -> Unit,
  onRefresh: (Long) -> Unit,
  onUpdateRuleSets: () -> Unit,
  onExport: (ProfileUi) -> Unit,
  onShareQr: (ProfileUi) -> Unit,
  onDelete: (Long) -> Unit,
  onAddFromUrl: () -> Unit,
  onScanQr: () -> Unit,
  onImportFromFile: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // The first profile flagged selected drives the action card; when no profile is flagged, both
  // the card and its section header are skipped.
  val selected = state.profiles.find { it.selected }
  // Top and bottom padding come from contentPadding, with 16dp more at the bottom so the last card
  // clears the edge when scrolled to the end; the horizontal parts of contentPadding are not used,
  // only the fixed 16dp.
  Column(
    modifier = modifier
      .fillMaxWidth()
      .verticalScroll(rememberScrollState())
      .padding(
        top = contentPadding.calculateTopPadding(),
        bottom = contentPadding.calculateBottomPadding() + 16.dp,
      )
      .padding(horizontal = 16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    SectionHeader(stringResource(R.string.subscribe_profiles))
    ProfileList(profiles = state.profiles, onSelect = onSelect)
    if (selected != null) {
      // The duplicate name is resolved here during composition, so onDuplicate receives a ready
      // string along with the id.
      val duplicateName = stripBidiControls(stringResource(R.string.subscribe_copy_name, selected.name))
      Spacer(Modifier.height(8.dp))
      SectionHeader(stringResource(R.string.subscribe_current_profile))
      // Each lambda closes over selected, so an action targets the profile selected when this
      // composition ran. Callers that need only the key get the id, and callers that need its
      // fields get the whole ProfileUi.
      ProfileActions(
        profile = selected,
        ruleSets = state.ruleSets,
        onEdit = { onEdit(selected) },
        onEditYaml = { onEditYaml(selected.id) },
        onDuplicate = { onDuplicate(selected.id, duplicateName) },
        onRefresh = { onRefresh(selected.id) },
        onUpdateRuleSets = onUpdateRuleSets,
        onExport = { onExport(selected) },
        onShareQr = { onShareQr(selected) },
        onDelete = { onDelete(selected.id) },
      )
    }
    Spacer(Modifier.height(8.dp))
    SectionHeader(stringResource(R.string.add))
    // The add card is shown even when the list is empty, with dividers between its three fixed
    // rows.
    GlassCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
      ActionRow(stringResource(R.string.subscribe_add_from_url), Icons.Filled.Link, onAddFromUrl, Modifier.testTag("subscribe_add"))
      HorizontalDivider(color = MaterialTheme.getMeowColors().divider)
      ActionRow(stringResource(R.string.subscribe_scan_qr), Icons.Filled.QrCodeScanner, onScanQr, Modifier.testTag("subscribe_scan"))
      HorizontalDivider(color = MaterialTheme.getMeowColors().divider)
      ActionRow(stringResource(R.string.subscribe_import_file), Icons.Filled.FolderOpen, onImportFromFile, Modifier.testTag("subscribe_import"))
    }
  }
}

/**
 * Serves both adding (profile is null) and editing. onConfirm receives the trimmed name, the
 * trimmed URL, the auto-update flag and an interval in hours.
 */
@Composable
fun SubscriptionDialog(
  profile: ProfileUi?,
  onDismiss: () -> Unit,
  onConfirm: (String, String, Boolean, Int) -> Unit,
  clipboardText: () -> String?,
  onClipboardEmpty: () -> Unit,
) {
  // Each field survives configuration changes and is keyed by profile?.id, so opening the dialog
  // for another profile restarts every field from that profile's values instead of keeping earlier
  // input.
  var name by rememberSaveable(profile?.id) { mutableStateOf(profile?.name ?: "") }
  var url by rememberSaveable(profile?.id) { mutableStateOf(profile?.url ?: "") }
  // Falls back to 24 hours when there is no profile or it has no interval. This value seeds the
  // input and is also what onConfirm sends when the typed interval does not parse.
  val defaultIntervalHours = profile?.updateIntervalHours ?: 24
  var autoUpdate by rememberSaveable(profile?.id) { mutableStateOf(profile?.autoUpdate ?: true) }
  var intervalInput by rememberSaveable(profile?.id) { mutableStateOf(defaultIntervalHours.toString()) }
  // Recomputed from the raw text on every recomposition; a null result marks the interval as
  // invalid for the button, the error text and the hint.
  val intervalHours = ProfileUpdatePolicy.parseHours(intervalInput)
  // Captured once while the dialog stays in composition, so the schedule hint is measured against
  // a fixed instant instead of shifting on each keystroke.
  val nowMillis = remember { System.currentTimeMillis() }
  // An existing profile without a URL is a local one: only its name can be edited.
  val isLocal = profile?.url?.isEmpty() == true
  AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
      TextButton(
        modifier = Modifier.testTag("subscription_dialog_confirm"),
        onClick = {
          onConfirm(
            name.trim(),
            url.trim(),
            autoUpdate,
            intervalHours ?: defaultIntervalHours,
          )
        },
        enabled = if (isLocal) {
          // Only the name field is shown in this case, so a non-blank name is enough.
          name.isNotBlank()
        } else {
          // Otherwise a URL is required, and the interval must parse unless auto-update is off.
          // With auto-update off, an unparsable interval is tolerated and onConfirm receives
          // defaultIntervalHours, for example 24 for a new subscription.
          url.isNotBlank() && (intervalHours != null || !autoUpdate)
        },
      ) {
        // The label and the title switch on whether a profile was passed, not on isLocal.
        Text(stringResource(if (profile == null) R.string.add else R.string.save))
      }
    },
    dismissButton = {
      TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) }
    },
    title = { Text(stringResource(if (profile == null) R.string.subscribe_add_title else R.string.subscribe_edit)) },
    text = {
      Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
      ) {
        OutlinedTextField(
          value = name,
          onValueChange = { name = it },
          modifier = Modifier.fillMaxWidth().testTag("subscription_dialog_name"),
          label = { Text(stringResource(R.string.name)) },
          singleLine = true,
        )
        // Adding (profile null) also reaches this branch, because isLocal is false then, so adding
        // always shows the URL field.
        if (!isLocal) {
          Spacer(Modifier.height(12.dp))
          OutlinedTextField(
            value = url,
            onValueChange = { url = it },
            modifier = Modifier.fillMaxWidth().testTag("subscription_dialog_url"),
            label = { Text(stringResource(R.string.url)) },
            trailingIcon = {
              IconButton(
                modifier = Modifier.testTag("subscription_dialog_paste"),
                onClick = {
                  val clip = clipboardText()
                  if (clip != null && clip.isNotBlank()) {
                    // Only a non-blank clipboard replaces the URL. Otherwise the typed value is
                    // kept and the caller is told through onClipboardEmpty.
                    url = clip
                  } else {
                    onClipboardEmpty()
                  }
                },
              ) {
                Icon(painterResource(R.drawable.ic_paste), contentDescription = stringResource(R.string.paste))
              }
            },
            singleLine = true,
          )
        }
        // Auto-update settings are hidden while an existing profile's URL is cleared.
        if (!(profile != null && url.isBlank())) {
          // A hint exists only for an existing profile whose trimmed URL input still equals its
          // stored URL; any edit to the URL turns it into null.
          val scheduleHint = if (profile != null && profile.url == url.trim()) {
            scheduleHint(
              profile = profile,
              intervalHours = intervalHours,
              nowMillis = nowMillis,
            )
          } else {
            null
          }
          Spacer(Modifier.height(12.dp))
          // intervalText receives the raw interval text, intervalValid receives whether that text parsed, and
          // the switch state travels as autoUpdate.
          AutoUpdateFields(
            autoUpdate = autoUpdate,
            onToggle = { autoUpdate = it },
            intervalText = intervalInput,
            onInput = { intervalInput = it },
            intervalValid = intervalHours != null,
            summary = scheduleHint,
          )
        }
      }
    },
  )
}

/**
 * Centers a 72dp glass card with an indeterminate spinner inside the area the modifier gives it.
 */
@Composable
fun SubscriptionBusyOverlay(modifier: Modifier = Modifier) {
  Box(
    modifier = modifier.fillMaxSize(),
    contentAlignment = Alignment.Center,
  ) {
    GlassCard(Modifier.size(72.dp).testTag("subscribe_busy"), contentPadding = PaddingValues(0.dp)) {
      Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
      }
    }
  }
}

@Composable
private fun ProfileList(
  profiles: List<ProfileUi>,
  onSelect: (Long) -> Unit,
) {
  // selectableGroup pairs with the rows' RadioButton role, so accessibility services treat the
  // list as one single-choice group.
  GlassCard(
    Modifier.selectableGroup(),
    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
  ) {
    // An empty list still renders one row, at least 48dp tall, with muted placeholder text, so the
    // card keeps a visible height.
    if (profiles.isEmpty()) {
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = 48.dp)
          .padding(vertical = 4.dp),
        contentAlignment = Alignment.CenterStart,
      ) {
        Text(
          text = stringResource(R.string.empty_profiles),
          color = MaterialTheme.getMeowColors().textMuted,
          style = MaterialTheme.typography.bodyMedium,
        )
      }
    } else {
      // A divider goes before every row except the first, so dividers only separate rows.
      profiles.forEachIndexed { index, profile ->
        if (index > 0) {
          HorizontalDivider(color = MaterialTheme.getMeowColors().divider)
        }
        // key ties each row's composition to the profile id, so reordering or removing profiles
        // does not carry row state over to a different profile.
        key(profile.id) {
          ProfileRow(profile = profile, onClick = { onSelect(profile.id) })
        }
      }
    }
  }
}

@Composable
private fun ProfileRow(profile: ProfileUi, onClick: () -> Unit) {
  val colors = MaterialTheme.getMeowColors()
  // The whole row is the click target, and selectable exposes profile.selected to accessibility as
  // a radio button state.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .heightIn(min = 48.dp)
      .selectable(selected = profile.selected, role = Role.RadioButton, onClick = onClick)
      .testTag("subscribe_profile_${profile.id}")
      .padding(vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(12.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Column(
      modifier = Modifier.weight(1f),
    ) {
      Text(
        text = profile.name,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
      )
      // The usage block appears when either a quota total or an expiry exists; PlanUsage then
      // checks each part again on its own.
      if (profile.userInfo.hasTotal || profile.userInfo.hasExpire) {
        PlanUsage(usage = profile.userInfo)
      }
      // A lastUpdated of zero or less counts as never updated and hides the line.
      if (profile.lastUpdated > 0L) {
        Text(
          text = stringResource(R.string.subscribe_last_updated, DisplayFormats.formatDateTime(profile.lastUpdated)),
          color = colors.textMuted,
          style = MaterialTheme.typography.bodySmall,
        )
      }
    }
    // Only the selected row shows the accent icon. It has no content description, since selection
    // is already exposed through selectable.
    if (profile.selected) {
      Icon(
        imageVector = Icons.Filled.CheckCircle,
        contentDescription = null,
        tint = colors.accent,
      )
    }
  }
}

/**
 * Which rows appear depends on hasYaml, a non-empty URL and rule-set state. Edit is always first,
 * and Delete is always last and goes through a confirmation dialog.
 */
@Composable
private fun ProfileActions(
  profile: ProfileUi,
  ruleSets: RuleSetsUi,
  onEdit: () -> Unit,
  onEditYaml: () -> Unit,
  onDuplicate: () -> Unit,
  onRefresh: () -> Unit,
  onUpdateRuleSets: () -> Unit,
  onExport: () -> Unit,
  onShareQr: () -> Unit,
  onDelete: () -> Unit,
) {
  // Plain remember, so an open confirmation is dropped on a configuration change or when this
  // composable leaves composition.
  var askDelete by remember { mutableStateOf(false) }
  val dividerColor = MaterialTheme.getMeowColors().divider
  GlassCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
    ActionRow(stringResource(R.string.subscribe_edit), Icons.Filled.Edit, onEdit, Modifier.testTag("subscribe_edit"))
    if (profile.hasYaml) {
      // A profile with a URL gets the view label and icon for its config, a profile without one
      // gets the edit label; both call the same onEditYaml.
      val hasUrl = profile.url.isNotEmpty()
      HorizontalDivider(color = dividerColor)
      ActionRow(
        stringResource(if (hasUrl) R.string.subscribe_view_config else R.string.subscribe_edit_config),
        if (hasUrl) Icons.Filled.Visibility else Icons.Filled.EditNote,
        onEditYaml,
        Modifier.testTag("subscribe_edit_yaml"),
      )
      HorizontalDivider(color = dividerColor)
      ActionRow(stringResource(R.string.subscribe_duplicate), Icons.Filled.ContentCopy, onDuplicate, Modifier.testTag("subscribe_duplicate"))
    }
    if (profile.url.isNotEmpty()) {
      HorizontalDivider(color = dividerColor)
      ActionRow(stringResource(R.string.subscribe_refresh), Icons.Filled.Refresh, onRefresh, Modifier.testTag("subscribe_refresh"))
    }
    // Shown only when the profile uses rule sets and there is rule-set state to show.
    if (profile.declaresRuleSets && !ruleSets.isEmpty) {
      HorizontalDivider(color = dividerColor)
      RuleSetsRow(ruleSets = ruleSets, onClick = onUpdateRuleSets)
    }
    if (profile.hasYaml) {
      HorizontalDivider(color = dividerColor)
      ActionRow(stringResource(R.string.subscribe_export), Icons.Filled.Save, onExport, Modifier.testTag("subscribe_export"))
    }
    if (profile.url.isNotEmpty()) {
      HorizontalDivider(color = dividerColor)
      ActionRow(stringResource(R.string.subscribe_share_qr), Icons.Filled.QrCode, onShareQr, Modifier.testTag("subscribe_share_qr"))
    }
    HorizontalDivider(color = dividerColor)
    // Delete only raises askDelete; onDelete runs from the dialog's confirm button.
    ActionRow(
      stringResource(R.string.delete),
      Icons.Filled.Delete,
      { askDelete = true },
      Modifier.testTag("subscribe_delete"),
      destructive = true,
    )
  }
  if (askDelete) {
    // Every way out clears askDelete. Confirm clears it before calling onDelete, so the dialog is
    // already closed when the caller acts on the deletion.
    AlertDialog(
      onDismissRequest = { askDelete = false },
      confirmButton = {
        TextButton(modifier = Modifier.testTag("subscribe_delete_confirm"), onClick = {
          askDelete = false
          onDelete()
        }) {
          Text(stringResource(R.string.delete))
        }
      },
      dismissButton = {
        TextButton(onClick = { askDelete = false }) { Text(stringResource(R.string.cancel)) }
      },
      title = { Text(stringResource(R.string.subscribe_delete_confirm, profile.name)) },
    )
  }
}

@Composable
private fun PlanUsage(usage: SubscriptionUserInfo) {
  val colors = MaterialTheme.getMeowColors()
  Column(
    modifier = Modifier.padding(vertical = 4.dp),
    verticalArrangement = Arrangement.spacedBy(4.dp),
  ) {
    if (usage.hasTotal) {
      // Reaching the quota already counts as over the limit: 10 GB used of a 10 GB total turns
      // both the text and the bar to the danger color.
      val overLimit = usage.used >= usage.total
      val usedText = stringResource(
        R.string.usage_used,
        DisplayFormats.formatBytes(usage.used),
        DisplayFormats.formatBytes(usage.total),
      )
      Text(
        text = usedText,
        color = if (overLimit) colors.danger else colors.textMuted,
        style = MaterialTheme.typography.bodySmall,
      )
      // usageRatio goes to the bar unchanged as its fill fraction.
      UsageBar(
        fraction = usage.usageRatio(),
        color = if (overLimit) colors.danger else colors.accent,
      )
    }
    // The expiry line depends on the formatted string, so an expire value that formats to empty
    // hides it whatever hasExpire returned.
    val expire = DisplayFormats.formatEpochDate(usage.expire)
    if (expire.isNotEmpty()) {
      // isExpired is given the current time in seconds, the milliseconds divided by 1000.
      val expired = usage.isExpired(System.currentTimeMillis() / 1000)
      Text(
        text = stringResource(if (expired) R.string.expired else R.string.expires, expire),
        color = if (expired) colors.danger else colors.textMuted,
        fontWeight = if (expired) FontWeight.Bold else null,
        style = MaterialTheme.typography.bodySmall,
      )
    }
  }
}

@Composable
private fun RuleSetsRow(
  ruleSets: RuleSetsUi,
  onClick: () -> Unit,
) {
  val rs = ruleSets.summary
  // Cases are checked in order: a disconnected state wins over any cached summary, a missing
  // summary gives no subtitle, and otherwise the count picks the plural form. For example, a count
  // of 3 with a known time formats both the 3 and the date-time.
  val summary = when {
    !ruleSets.isConnected -> stringResource(R.string.not_connected)
    rs == null -> null
    rs.lastUpdated == null -> pluralStringResource(R.plurals.rule_sets_updated, rs.count, rs.count)
    else -> pluralStringResource(
      R.plurals.rule_sets_updated_at,
      rs.count,
      rs.count,
      DisplayFormats.formatDateTime(rs.lastUpdated),
    )
  }
  // The row is disabled while disconnected or updating. During an update a 20dp spinner fills the
  // trailing slot, so this row cannot start a second update.
  ActionRow(
    stringResource(R.string.rule_sets),
    Icons.Filled.Checklist,
    onClick,
    Modifier.testTag("subscribe_rule_sets"),
    enabled = ruleSets.isConnected && !ruleSets.isUpdating,
    subtitle = summary,
    trailing = if (ruleSets.isUpdating) {
      { CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp) }
    } else {
      null
    },
  )
}

@Composable
private fun AutoUpdateFields(
  autoUpdate: Boolean,
  onToggle: (Boolean) -> Unit,
  intervalText: String,
  onInput: (String) -> Unit,
  intervalValid: Boolean,
  summary: String?,
) {
  // toggleable on the whole row handles taps, so the Switch gets a null onCheckedChange and is not
  // a separate click target.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .toggleable(value = autoUpdate, role = Role.Switch, onValueChange = onToggle)
      .testTag("subscription_dialog_auto_update"),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = stringResource(R.string.subscribe_auto_update),
      modifier = Modifier.weight(1f),
      style = MaterialTheme.typography.bodyLarge,
    )
    Switch(checked = autoUpdate, onCheckedChange = null)
  }
  // The interval field is hidden while auto-update is off. The typed text stays in the dialog's
  // state and comes back when auto-update is turned on again.
  if (autoUpdate) {
    Spacer(Modifier.height(8.dp))
    // An unparsable interval shows an error; otherwise the next scheduled update, if known.
    val supportingText: (@Composable () -> Unit)? = when {
      !intervalValid -> {
        { Text(stringResource(R.string.subscribe_interval_invalid)) }
      }
      summary != null -> {
        { Text(summary) }
      }
      else -> null
    }
    // Non-digit characters are stripped before reaching state, so pasting "12h" stores "12"; signs
    // and decimals can never be entered.
    OutlinedTextField(
      value = intervalText,
      onValueChange = { text -> onInput(text.filter { it.isDigit() }) },
      modifier = Modifier.fillMaxWidth().testTag("subscription_dialog_interval"),
      label = { Text(stringResource(R.string.subscribe_interval_hours)) },
      supportingText = supportingText,
      isError = !intervalValid,
      keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
      singleLine = true,
    )
  }
}

@Composable
private fun scheduleHint(
  profile: ProfileUi,
  intervalHours: Int?,
  nowMillis: Long,
): String? {
  // No hint for an unparsable interval; the field's error text covers that case.
  if (intervalHours == null) return null
  // A profile with local edits is never auto-updated, so it gets the manual-schedule text instead
  // of a computed time.
  if (profile.hasLocalEdits) {
    return stringResource(R.string.schedule_manual)
  }
  // The next update time comes from lastUpdated and the interval, measured against the instant
  // captured when the dialog opened.
  val nextMillis = ProfileUpdatePolicy.computeExpiry(
    profile.lastUpdated,
    intervalHours,
    nowMillis,
  )
  // A next time at or before that instant reports the update as due instead of showing a past
  // date.
  if (nextMillis <= nowMillis) {
    return stringResource(R.string.schedule_due)
  }
  return stringResource(R.string.schedule_in, DisplayFormats.formatDateTime(nextMillis))
}

@Composable
private fun UsageBar(
  fraction: Float,
  color: Color,
) {
  // The track is a 4dp pill in the given color at 16% alpha, behind a fill in the full color.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .height(4.dp)
      .background(color.copy(alpha = 0.16f), CircleShape),
  ) {
    // fillMaxWidth(fraction) sizes the fill relative to the track, so a fraction of 0.25 covers a
    // quarter of it.
    Box(
      modifier = Modifier
        .fillMaxWidth(fraction)
        .fillMaxHeight()
        .background(color, CircleShape),
    )
  }
}
