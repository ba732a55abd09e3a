package ru.melnera.remote

// Another form of the TV box tab's volume and action buttons (from the services sheet's volume
// card); VolumeCard uses SmartHomeTab.kt's VolumeButton and SmallAction. Not built.

@Composable
private fun VolumeButton(icon: ImageVector, label: String, enabled: Boolean, onClick: () -> Unit) = Button(onClick, enabled = enabled, modifier = Modifier.height(54.dp), shape = RoundedCornerShape(8.dp), contentPadding = PaddingValues(horizontal = 10.dp), colors = ButtonDefaults.buttonColors(containerColor = ZColor.Chip, contentColor = ZColor.Text)) {
    // The icon has no content description because the label beside it names the button.
    Icon(icon, null)
    Spacer(Modifier.width(7.dp))
    Text(label, style = MaterialTheme.typography.labelMedium)
}

@Composable
private fun SmallAction(icon: ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) = Column(modifier.clickable(onClick = onClick).padding(vertical = 7.dp), horizontalAlignment = Alignment.CenterHorizontally) {
    Icon(icon, null, tint = ZColor.Muted)
    Spacer(Modifier.height(6.dp))
    Text(label, color = ZColor.Muted, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center, maxLines = 2)
}
